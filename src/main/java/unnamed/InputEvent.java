package unnamed;

/**
 * A key press that Game hands to the current screen.
 */
public final class InputEvent {
    public final int keyCode;

    public InputEvent(int keyCode) {
        this.keyCode = keyCode;
    }
}
