package unnamed;

/**
 * A kind of thing the player carries, with how many are held.
 */
public class BagItem {
    public String name;
    public String description;
    public int count;
    public int price;
    public int iconFrame;

    public BagItem(String name, String description, int price, int iconFrame) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.iconFrame = iconFrame;
    }

    public void add(int n) {
        this.count += n;
    }

    public void consume(int n) {
        this.count -= n;
    }
}
