/*
 * Draws the width by height region at (srcX, srcY) of the image untransformed, with its top-left
 * corner at (x, y).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws part of an image.
 */
public final class ImageClips {
    public static void drawClip(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
