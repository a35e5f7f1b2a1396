package unnamed;

/**
 * A pet skill. kind: 0 plain, 1 flash, 2 effect on the caster, 3 effect on the target after the
 * hit. value1 is the effect type, value2 its turns, value3 its chance in percent. pp is the
 * number of uses; 10000000 means unlimited.
 */
public final class Skill {
    public String label;
    public String description;
    public String animName;
    public int kind;
    public int value1;
    public int value2;
    public int value3;
    public int alphaId;
    public int element;
    public int power;
    public int pp;

    public Skill(String label, String description, String animName, int kind, int value1, int value2, int value3, int alphaId, int element, int power, int pp) {
        this.label = label;
        this.description = description;
        this.animName = animName;
        this.kind = kind;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.alphaId = alphaId;
        this.element = element;
        this.power = power;
        this.pp = pp;
    }
}
