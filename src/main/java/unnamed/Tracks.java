package unnamed;

/**
 * Track ids; ids[1] is the battle's.
 */
public final class Tracks {
    public static final int[] ids = {0, 1};
}
