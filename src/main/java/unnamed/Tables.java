package unnamed;

/**
 * Experience a defeated enemy gives, by its level.
 */
public final class Tables {
    public static final int[] rewards = {10, 14, 18, 22, 27, 32, 38, 44, 50, 57, 64, 72, 80, 88, 97, 106, 116, 126, 137, 148};
}
