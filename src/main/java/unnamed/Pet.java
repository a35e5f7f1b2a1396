package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pet of some species at a level. pp holds the skill points left in each skill slot and
 * magicLimit their limits. Hp, attack and agility grow linearly from level 1.
 */
public final class Pet {
    public PetSpecies species;
    public int level;
    public int exp;
    public int hp;
    public int[] pp = new int[4];
    public int[] magicLimit = new int[4];
    public Vector statusEffects = new Vector();
    /**
     * Whether the last calcDamage was a critical hit.
     */
    public boolean crit;
    private SpriteSheet sprite;

    public Pet(PetSpecies species, int level) {
        this.species = species;
        this.sprite = new SpriteSheet("/" + species.spriteFolder);
        for (int i = 0; i < 4; ++i) {
            if (species.skillIds[i] != -1) {
                this.magicLimit[i] = AttributeNames.skills[species.skillIds[i]].pp;
            }
        }
        this.setLevel(level);
    }

    /**
     * Sets the level and refills hp and every skill pool.
     */
    public void setLevel(int level) {
        this.level = level;
        this.hp = this.maxHp();
        for (int i = 0; i < 4; ++i) {
            this.pp[i] = this.magicLimit[i];
        }
    }

    public int maxHp() {
        return this.species.hpBase + (this.level - 1) * this.species.hpGrowth;
    }

    public int power() {
        return this.species.attackBase + (this.level - 1) * this.species.attackGrowth;
    }

    public int speed() {
        return this.species.agilityBase + (this.level - 1) * this.species.agilityGrowth;
    }

    public void heal(int amount) {
        this.changeHp(amount);
    }

    /**
     * Adds delta to hp, kept within 0 and maxHp.
     */
    public void changeHp(int delta) {
        this.hp += delta;
        if (this.hp > this.maxHp()) {
            this.hp = this.maxHp();
        } else if (this.hp < 0) {
            this.hp = 0;
        }
    }

    /**
     * Levels rise while the experience reaches what the level needs, up to the level cap.
     */
    public void gainExp(int amount) {
        this.exp += amount;
        while (this.level < TypeNames.expNeeded.length && this.exp >= TypeNames.expNeeded[this.level - 1]) {
            this.exp -= TypeNames.expNeeded[this.level - 1];
            ++this.level;
        }
    }

    /**
     * The skill's power in tenths of the pet's attack; a critical hit, by the species' rate,
     * doubles it.
     */
    public int calcDamage(Skill skill) {
        this.crit = ResourceUtil.roll(this.species.critRate, 100);
        int damage = this.power() * skill.power / 10;
        return this.crit ? damage * 2 : damage;
    }

    public boolean hasResistance() {
        for (int i = 0; i < this.statusEffects.size(); ++i) {
            if (((StatusEffect) this.statusEffects.elementAt(i)).type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the effect when the chance rolls, unless the pet is of the type it comes from.
     */
    public void applyEffect(int type, int turns, int chance, String fromType) {
        if (!this.species.type.equals(fromType) && ResourceUtil.roll(chance, 100)) {
            this.statusEffects.addElement(new StatusEffect(type, turns));
        }
    }

    /**
     * Applies the item's restores, each skill pool kept within its limit, and consumes one.
     */
    public void use(Item item) {
        this.heal(item.hpRestore + item.reviveHp);
        if (item.hpFull > 0) {
            this.hp = this.maxHp();
        }
        for (int i = 0; i < 4; ++i) {
            this.pp[i] += item.skillRestore + item.revivePp;
            if (item.skillFull > 0 || this.pp[i] > this.magicLimit[i]) {
                this.pp[i] = this.magicLimit[i];
            }
        }
        item.consume(1);
    }

    public void draw(Graphics g, int x, int y) {
        this.sprite.play(0, -1);
        this.sprite.draw(g, x, y);
    }

    public void dispose() {
        this.sprite.dispose();
    }
}
