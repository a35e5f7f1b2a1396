package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of a sprite sheet: coloured rectangles to draw and slots, all relative to the draw
 * point.
 */
public final class Frame {
    /**
     * Each part is {filled 1 or 0, x, y, width, height, rgb}.
     */
    Vector parts = new Vector();
    Vector spots = new Vector();
    /**
     * The width of the frame's drawn parts.
     */
    public int barWidth;

    public void draw(Graphics g, int x, int y) {
        int color = g.getColor();
        for (int i = 0; i < this.parts.size(); ++i) {
            int[] p = (int[]) this.parts.elementAt(i);
            g.setColor(p[5]);
            if (p[0] == 1) {
                g.fillRect(x + p[1], y + p[2], p[3], p[4]);
            } else {
                g.drawRect(x + p[1], y + p[2], p[3] - 1, p[4] - 1);
            }
        }
        g.setColor(color);
    }

    public Hotspot[] slots() {
        return this.slots(0, this.spots.size() - 1);
    }

    /**
     * Slots from to to, both included.
     */
    public Hotspot[] slots(int from, int to) {
        Hotspot[] result = new Hotspot[to - from + 1];
        for (int i = from; i <= to; ++i) {
            result[i - from] = this.slot(i);
        }
        return result;
    }

    public Hotspot slot(int i) {
        return (Hotspot) this.spots.elementAt(i);
    }

    /**
     * Measures barWidth and returns this frame.
     */
    public Frame info() {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < this.parts.size(); ++i) {
            int[] p = (int[]) this.parts.elementAt(i);
            left = Math.min(left, p[1]);
            right = Math.max(right, p[1] + p[3]);
        }
        this.barWidth = right - left;
        return this;
    }
}
