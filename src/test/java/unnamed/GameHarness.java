package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, stops its thread and drives frames by
 * hand: a frame is Game.step, then Game.paint onto a graphics that records the texts drawn.
 * Random rolls are scripted: past the script every roll gives its highest value, so nothing
 * random happens unless a test asks for it.
 */
public abstract class GameHarness {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int BACK = -7;
    static Game game;
    /**
     * The most of inventory slot 0 held during the last tutorial.
     */
    static int lent;
    static Screen firstScreen;
    static Recorder screen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (game != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.GameMidlet"});
        while (Game.instance == null || Game.instance.thread == null) {
            Thread.sleep(10);
        }
        game = Game.instance;
        game.running = false;
        game.thread.join();
        // With the canvas off the display the host paints nothing; each frame paints once here.
        javax.microedition.lcdui.Display.getDisplay(game.midlet).setCurrent(new javax.microedition.lcdui.Form(""));
        firstScreen = game.current;
        screen = new Recorder(Image.createImage(240, 320).getGraphics());
    }

    @Before
    public void scriptNoLuck() {
        rolls();
        GameData.messages.removeAllElements();
    }

    static void rolls(final int... values) {
        ResourceUtil.random = new Random() {
            int next;

            public int nextInt(int n) {
                return next < values.length ? values[next++] : n - 1;
            }
        };
    }

    static void frame() {
        screen.texts.removeAllElements();
        game.step();
        game.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; ++i) {
            frame();
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        frame();
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; ++i) {
            press(key);
        }
    }

    static boolean sees(String text) {
        return screen.texts.contains(text);
    }

    static String message() {
        return GameData.messages.size() == 0 ? null : ((Message) GameData.messages.elementAt(0)).text;
    }

    static void dismissAll() {
        while (GameData.messages.size() > 0) {
            press(FIRE);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static int battleState() throws Exception {
        return ((Integer) field(game.battle, "state")).intValue();
    }

    static Pet enemy() throws Exception {
        return (Pet) field(game.battle, "enemy");
    }

    static Pet guardian() throws Exception {
        return (Pet) field(game.battle, "guardian");
    }

    static Vector newGame() throws Exception {
        return newGame(-1);
    }

    /**
     * New game from the main menu, then the tutorial battle played as a player does, until the
     * map shows or, for a step of 0 or more, until the battle's skill menu waits at that step.
     * Returns the hints shown.
     */
    static Vector newGame(int skillMenuStep) throws Exception {
        Vector seen = new Vector();
        lent = 0;
        game.openMenu(1, 0);
        press(FIRE);
        for (int i = 0; i < 5000 && game.current != game.scene; ++i) {
            if (BattleScreen.battleStep == skillMenuStep && battleState() == 5) {
                return seen;
            }
            if (message() != null) {
                seen.addElement(message());
            }
            lent = Math.max(lent, GameData.inventory[0].count);
            if (message() != null || BattleScreen.battleStep == 8 && battleState() == 2) {
                press(FIRE);
            } else {
                // the tutorial acts by itself after 2 s without a key
                GameData.lastInputTime = 0;
                frame();
            }
        }
        dismissAll();
        return seen;
    }

    /**
     * A step on the map meets a wild pet of that species; frames run until the battle's menu
     * waits for the player.
     */
    static void wildBattle(int species) throws Exception {
        rolls(0, species);
        press(game.scene.cellX > 0 ? LEFT : RIGHT);
        untilState(2);
    }

    /**
     * Runs frames until the battle waits in that state for a key: no message, no slide, no
     * floating text.
     */
    static void untilState(int state) throws Exception {
        for (int i = 0; i < 3000 && game.current == game.battle && !(battleState() == state && message() == null && idle()); ++i) {
            if (message() != null) {
                press(FIRE);
            } else {
                frame();
            }
        }
    }

    /**
     * From the map, opens the system menu's entry (0 task ... 7 back to the main menu).
     */
    static void menuEntry(int entry) {
        press(FIRE);
        press(DOWN, entry);
        press(FIRE);
    }

    /**
     * Presses key until the screen's int field holds value.
     */
    static void moveTo(Object owner, String name, int value, int key) throws Exception {
        for (int i = 0; i < 20 && ((Integer) field(owner, name)).intValue() != value; ++i) {
            press(key);
        }
    }

    static Pet pet(int i) {
        return (Pet) PetRoster.pets.elementAt(i);
    }

    static boolean idle() throws Exception {
        return ((Integer) field(game.battle, "animIndex")).intValue() == ((int[]) field(game.battle, "animOffsets")).length && ((Vector) field(game.battle, "floatingTexts")).size() == 0;
    }

    /**
     * Runs frames until the battle is over and the map shows, dismissing messages.
     */
    static void untilMap() {
        for (int i = 0; i < 3000 && game.current != game.scene; ++i) {
            if (message() != null) {
                press(FIRE);
            } else {
                frame();
            }
        }
        dismissAll();
    }

    /**
     * Draws through the real graphics and keeps the texts drawn in the frame.
     */
    static final class Recorder extends Graphics {
        final Graphics g;
        final Vector texts = new Vector();

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            this.texts.addElement(s);
            this.g.drawString(s, x, y, anchor);
        }

        public void setColor(int rgb) {
            this.g.setColor(rgb);
        }

        public int getColor() {
            return this.g.getColor();
        }

        public void setFont(Font font) {
            this.g.setFont(font);
        }

        public Font getFont() {
            return this.g.getFont();
        }

        public void setClip(int x, int y, int w, int h) {
            this.g.setClip(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            this.g.fillRect(x, y, w, h);
        }

        public void drawRect(int x, int y, int w, int h) {
            this.g.drawRect(x, y, w, h);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            this.g.drawLine(x1, y1, x2, y2);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            this.g.drawImage(image, x, y, anchor);
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            this.g.drawRegion(image, sx, sy, w, h, t, x, y, anchor);
        }
    }
}
