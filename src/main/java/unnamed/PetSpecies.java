/*
 * Holds one species' fixed data: texts, type, four skill ids, evolution target, crit rate and each
 * stat's level-1 value with its growth per level. The constructor copies its arguments and derives
 * attributes from AttributeNames.skills, so that table must already be filled when a species is
 * built.
 */
package unnamed;

/**
 * A kind of pet: its texts, type, skills, evolution and the stats of level 1 with their growth
 * per level. attributes holds the element of each skill slot, -1 for none.
 */
public final class PetSpecies {
    public String name;
    public String description;
    public String spriteFolder;
    public int speciesId;
    public String type;
    public int[] attributes = new int[4];
    public int[] skillIds;
    public byte evolveLevel;
    public byte evolveCost;
    public String evolveTo;
    public int critRate;
    public int hpBase;
    public int hpGrowth;
    public int attackBase;
    public int attackGrowth;
    public int dodgeBase;
    public int dodgeGrowth;
    public int agilityBase;
    public int agilityGrowth;

    public PetSpecies(String name, String description, String spriteFolder, int speciesId, String type, int[] skillIds, int evolveLevel, int evolveCost, String evolveTo, int critRate, int hpBase, int hpGrowth, int attackBase, int attackGrowth, int dodgeBase, int dodgeGrowth, int agilityBase, int agilityGrowth) {
        this.name = name;
        this.description = description;
        this.spriteFolder = spriteFolder;
        this.speciesId = speciesId;
        this.type = type;
        this.skillIds = skillIds;
        // skillIds needs at least four entries, and only the first four become slots. An id of -1
        // is an empty slot, so 灌灌's {0, 1, 6, -1} gives attributes[3] = -1.
        for (int i = 0; i < 4; ++i) {
            this.attributes[i] = skillIds[i] == -1 ? -1 : AttributeNames.skills[skillIds[i]].element;
        }
        // The byte casts keep only the low eight bits, so a level or cost above 127 would wrap to
        // a negative value.
        this.evolveLevel = (byte) evolveLevel;
        this.evolveCost = (byte) evolveCost;
        this.evolveTo = evolveTo;
        this.critRate = critRate;
        this.hpBase = hpBase;
        this.hpGrowth = hpGrowth;
        this.attackBase = attackBase;
        this.attackGrowth = attackGrowth;
        this.dodgeBase = dodgeBase;
        this.dodgeGrowth = dodgeGrowth;
        this.agilityBase = agilityBase;
        this.agilityGrowth = agilityGrowth;
    }
}
