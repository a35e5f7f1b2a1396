package unnamed;

/**
 * Places slots, which are relative to a draw point, on the screen.
 */
public final class LayoutUtil {
    public static Hotspot placeOne(Hotspot spot, int cx, int cy) {
        return new Hotspot(spot.x + cx, spot.y + cy, spot.width, spot.height, spot.id);
    }

    public static Hotspot[] placeAll(Hotspot[] spots, int cx, int cy) {
        Hotspot[] placed = new Hotspot[spots.length];
        for (int i = 0; i < spots.length; ++i) {
            placed[i] = placeOne(spots[i], cx, cy);
        }
        return placed;
    }
}
