package unnamed;

/**
 * A named place of a map; x and y are in pixels.
 */
public final class Location {
    public String name;
    public int mapId;
    public int x;
    public int y;

    public Location(String name, int mapId, int x, int y) {
        this.name = name;
        this.mapId = mapId;
        this.x = x;
        this.y = y;
    }
}
