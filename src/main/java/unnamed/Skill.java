package unnamed;

/**
 * A pet skill. kind: 0 plain, 1 flash, 2 effect on the caster, 3 effect on the target after the
 * hit, with effectType for how many effectTurns at effectChance percent. pp is the number of uses;
 * 10000000 means unlimited.
 */
public final class Skill {
    public String label;
    public String description;
    public String animName;
    public int kind;
    public int effectType;
    public int effectTurns;
    public int effectChance;
    public int alphaId;
    public int element;
    public int power;
    public int pp;

    public Skill(String label, String description, String animName, int kind, int effectType, int effectTurns, int effectChance, int alphaId, int element, int power, int pp) {
        this.label = label;
        this.description = description;
        this.animName = animName;
        this.kind = kind;
        this.effectType = effectType;
        this.effectTurns = effectTurns;
        this.effectChance = effectChance;
        this.alphaId = alphaId;
        this.element = element;
        this.power = power;
        this.pp = pp;
    }
}
