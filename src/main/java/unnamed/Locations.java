package unnamed;

/**
 * The places the player can be sent to.
 */
public final class Locations {
    public static Location[] entries = {new Location("青丘", 1, 120, 168)};
}
