package unnamed;

/**
 * A damage number that rises for life frames.
 */
public final class FloatingText {
    public int x;
    public int y;
    public boolean critical;
    public String text;
    public int life = 15;

    public FloatingText(int x, int y, boolean critical, String text) {
        this.x = x;
        this.y = y;
        this.critical = critical;
        this.text = text;
    }
}
