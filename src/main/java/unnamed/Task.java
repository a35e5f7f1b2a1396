package unnamed;

/**
 * A task of the story. It shows while state is 0 (not done) and flag is 1 (given).
 */
public final class Task {
    public String title;
    public String text;
    public int state;
    public int flag;

    public Task(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
