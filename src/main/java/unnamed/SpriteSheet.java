package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frames and animations read from the text resource path + ".txt". Lines: "frame" starts the
 * next frame; "fill x y w h rrggbb" and "rect x y w h rrggbb" are its drawn parts; "spot id x y
 * w h" is its next slot; "anim f f ..." is the next animation, a frame per tick.
 */
public final class SpriteSheet {
    private Frame[] frames;
    private int[][] anims;
    private int anim = -1;
    private int tick;
    private int loops;
    private int played;
    private boolean finished;
    private boolean hit;

    public SpriteSheet(String path) {
        this.load(path);
    }

    /**
     * Disposes old, if any, and loads path.
     */
    public SpriteSheet(SpriteSheet old, String path) {
        if (old != null) {
            old.dispose();
        }
        this.load(path);
    }

    private void load(String path) {
        Vector frames = new Vector();
        Vector anims = new Vector();
        Frame frame = null;
        String[] lines = ResourceUtil.split(readText(path + ".txt"), "\n");
        for (int i = 0; i < lines.length; ++i) {
            String[] f = ResourceUtil.split(lines[i].trim(), " ");
            if (f[0].equals("frame")) {
                frame = new Frame();
                frames.addElement(frame);
            } else if (f[0].equals("fill") || f[0].equals("rect")) {
                int[] part = {f[0].equals("fill") ? 1 : 0, Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5], 16)};
                frame.parts.addElement(part);
            } else if (f[0].equals("spot")) {
                frame.spots.addElement(new Hotspot(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[1])));
            } else if (f[0].equals("anim")) {
                int[] ticks = new int[f.length - 1];
                for (int j = 1; j < f.length; ++j) {
                    ticks[j - 1] = Integer.parseInt(f[j]);
                }
                anims.addElement(ticks);
            }
        }
        this.frames = new Frame[frames.size()];
        frames.copyInto(this.frames);
        this.anims = new int[anims.size()][];
        anims.copyInto(this.anims);
    }

    private static String readText(String path) {
        try {
            InputStream in = SpriteSheet.class.getResourceAsStream(path);
            StringBuffer text = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            return text.toString();
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    public Frame frame(int i) {
        return this.frames[i];
    }

    /**
     * The frame of the animation's tick, frame 0 before any animation plays.
     */
    public Frame currentFrame() {
        return this.anim == -1 ? this.frames[0] : this.frames[this.anims[this.anim][this.tick]];
    }

    public void draw(Graphics g, int x, int y) {
        this.currentFrame().draw(g, x, y);
    }

    /**
     * Starts anim when it is not the one playing or the last one finished, else advances one
     * tick. After loops rounds (-1: never) the animation is finished and holds its last frame.
     */
    public void play(int anim, int loops) {
        Frame before = this.currentFrame();
        if (anim != this.anim || this.finished) {
            this.anim = anim;
            this.loops = loops;
            this.tick = 0;
            this.played = 0;
            this.finished = false;
            before = null;
        } else if (this.tick < this.anims[anim].length - 1) {
            ++this.tick;
        } else if (++this.played == this.loops) {
            this.finished = true;
        } else {
            this.tick = 0;
        }
        this.hit = false;
        Frame now = this.currentFrame();
        for (int i = 0; now != before && i < now.spots.size(); ++i) {
            this.hit |= now.slot(i).id == 1;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * True on the tick that entered a frame holding a slot with id 1.
     */
    public boolean atHitFrame() {
        return this.hit;
    }

    public void dispose() {
        this.frames = null;
        this.anims = null;
    }
}
