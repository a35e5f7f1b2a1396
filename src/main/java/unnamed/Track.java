package unnamed;

/**
 * A story track; a mode other than 0 marks the battle over.
 */
public final class Track {
    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
