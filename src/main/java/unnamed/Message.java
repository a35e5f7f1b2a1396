package unnamed;

/**
 * A text shown in a box over the screen. time is in milliseconds; -1 keeps it until a key. A
 * blocking message holds the screen's update while it shows.
 */
public final class Message {
    public String text;
    public int time;
    public boolean blocking;
    /**
     * When the message first showed, 0 before that.
     */
    public long shownAt;

    public Message(String text, boolean blocking) {
        this(text, 1500, blocking);
    }

    public Message(String text, int time, boolean blocking) {
        this.text = text;
        this.time = time;
        this.blocking = blocking;
    }
}
