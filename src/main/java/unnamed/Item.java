package unnamed;

/**
 * A bag item that acts on a pet. hpFull and skillFull are flags (1 fills). restoresHp marks
 * the items refused at full hp; the others are refused when every skill pool is full.
 */
public final class Item extends BagItem {
    public int hpRestore;
    public int hpFull;
    public int skillRestore;
    public int skillFull;
    public int reviveHp;
    public int revivePp;
    public boolean restoresHp;

    public Item(String name, String description, int price, int iconFrame, int hpRestore, int hpFull, int skillRestore, int skillFull, int reviveHp, int revivePp, boolean restoresHp) {
        super(name, description, price, iconFrame);
        this.hpRestore = hpRestore;
        this.hpFull = hpFull;
        this.skillRestore = skillRestore;
        this.skillFull = skillFull;
        this.reviveHp = reviveHp;
        this.revivePp = revivePp;
        this.restoresHp = restoresHp;
    }
}
