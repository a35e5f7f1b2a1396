/*
 * Lookup tables of the five element names, indexed by element code, and of the skills, indexed by
 * the skill ids that species list.
 */
package unnamed;

/**
 * The five type names, indexed by element code, and the skills.
 */
public final class AttributeNames {
    public static final String[] names = {"金", "木", "水", "火", "土"};
    /**
     * Pet takes each skill's pp field as the starting limit of the skill slot that uses it.
     */
    public static final Skill[] skills = {
        new Skill("撞击", "用身体撞击对手，可以无限使用。", "S00", 0, 0, 0, 0, -1, 4, 10, 10000000),
        new Skill("藤鞭", "用藤蔓抽打对手。", "S01", 0, 0, 0, 0, -1, 1, 14, 20),
        new Skill("烈焰", "喷出烈焰，有几率使对手灼伤。", "S02", 3, 2, 3, 50, -1, 3, 12, 15),
        new Skill("水刃", "以水为刃，闪光中攻击对手。", "S03", 1, 0, 0, 0, 0, 2, 14, 15),
        new Skill("金光", "金光护体，三回合内减少所受伤害。", "S04", 2, 1, 3, 100, -1, 0, 0, 10),
        new Skill("吸灵", "攻击并有几率每回合吸取对手生命。", "S05", 3, 3, 3, 60, -1, 4, 10, 10),
        new Skill("毒雾", "攻击并有几率使对手中毒。", "S06", 3, 4, 3, 60, -1, 1, 8, 10),
        new Skill("凝神", "凝神静气，两回合。", "S07", 2, 0, 2, 100, -1, 0, 0, 10)};

    public static String nameOf(int code) {
        // Code -1 gives a blank instead of an index; code 3, for example, gives names[3].
        return code == -1 ? " " : names[code];
    }
}
