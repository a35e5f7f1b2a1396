package unnamed;

/**
 * A rectangle of a sheet frame (a slot), tagged with an id.
 */
public final class Hotspot {
    public int x;
    public int y;
    public int width;
    public int height;
    public int id;

    public Hotspot(int x, int y, int width, int height, int id) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
    }
}
