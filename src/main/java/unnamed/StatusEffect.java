package unnamed;

/**
 * An effect on a pet for some turns: 0 none, 1 resistance, 2 burn, 3 drain, 4 poison.
 */
public final class StatusEffect {
    public int type;
    public int turns;

    public StatusEffect(int type, int turns) {
        this.type = type;
        this.turns = turns;
    }
}
