package unnamed;

/**
 * True while the new game's tutorial battle runs.
 */
public final class Tutorial {
    public static boolean active;
}
