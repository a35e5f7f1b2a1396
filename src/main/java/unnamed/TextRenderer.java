package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text at MIDP anchors h (1 HCENTER, 4 LEFT, 8 RIGHT) and v (2 VCENTER, 16 TOP, 32
 * BOTTOM) in the current colour; draw uses white and drawCritical red.
 */
public final class TextRenderer {
    public static void drawText(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawValue(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawNumber(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawAttribute(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawHeading(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawLabel(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void drawAligned(Graphics g, String text, int x, int y, int h, int v) {
        show(g, text, x, y, h, v);
    }

    public static void draw(Graphics g, String text, int x, int y, int h, int v) {
        g.setColor(0xFFFFFF);
        show(g, text, x, y, h, v);
    }

    public static void drawCritical(Graphics g, String text, int x, int y, int h, int v) {
        g.setColor(0xFF0000);
        show(g, text, x, y, h, v);
    }

    /**
     * MIDP forbids VCENTER for text, so it becomes TOP half a font height higher.
     */
    private static void show(Graphics g, String text, int x, int y, int h, int v) {
        if (v == Graphics.VCENTER) {
            y -= g.getFont().getHeight() / 2;
            v = Graphics.TOP;
        }
        g.drawString(text, x, y, h | v);
    }
}
