/*
 * Loads images, turning a missing file into an unchecked error. Draws every random number through
 * one replaceable Random. Splits text by a separator or by pixel width.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Images, random numbers and text splitting.
 */
public final class ResourceUtil {
    /**
     * Not final, so GameHarness.rolls can swap in a scripted Random.
     */
    static Random random = new Random();

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    /**
     * 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * roll(10, 100) passes for draws 0 to 9.
     */
    public static boolean roll(int chance, int outOf) {
        return random(outOf) < chance;
    }

    /**
     * Separators that are adjacent or at an end give empty parts: "a,,b" split on "," gives a, an
     * empty part, then b.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end = text.indexOf(separator); end != -1; end = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The lines that fit the width, broken between any two characters.
     */
    public static String[] wrapText(Font font, String text, int width) {
        // A line ends just before the character that makes it too wide. end starts at 2, so each
        // line keeps at least one character even when that character alone is too wide. Empty text
        // gives no lines.
        Vector lines = new Vector();
        int start = 0;
        for (int end = 2; end <= text.length(); ++end) {
            if (font.substringWidth(text, start, end - start) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
