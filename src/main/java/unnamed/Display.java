package unnamed;

/**
 * Map geometry: pixels a cell.
 */
public final class Display {
    public static int scale = 24;
}
