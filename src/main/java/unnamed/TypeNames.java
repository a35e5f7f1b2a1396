package unnamed;

/**
 * Experience each level needs to reach the next; its length is the level cap.
 */
public final class TypeNames {
    public static final int[] expNeeded = {20, 30, 45, 60, 80, 100, 125, 150, 180, 210, 245, 280, 320, 360, 405, 450, 500, 550, 605, 660};
}
