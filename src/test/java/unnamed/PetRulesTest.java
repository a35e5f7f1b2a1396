/*
 * Unit checks that call Pet and SpeciesTable directly, with no key presses. They cover element
 * advantage, experience and the level cap, status effects under fixed rolls, and the limits on
 * item use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PetRulesTest extends GameHarness {
    @Test
    public void eachTypeBeatsExactlyTheNextInTheFiveElementCycle() {
        // Each element beats the one after it in this string, and the last wraps to the first,
        // since (4 + 1) % 5 = 0.
        String cycle = "金木土水火";
        for (int e = 0; e < 5; ++e) {
            for (int t = 0; t < 5; ++t) {
                String attacker = AttributeNames.names[e];
                String beaten = String.valueOf(cycle.charAt((cycle.indexOf(attacker) + 1) % 5));
                // All 25 attacker and target pairs are checked; isEffective must be true for
                // exactly one target per attacker.
                assertEquals(attacker + AttributeNames.names[t], beaten.equals(AttributeNames.names[t]), SpeciesTable.isEffective(e, AttributeNames.names[t]));
            }
        }
    }

    @Test
    public void expRaisesSeveralLevelsAndStopsAtTheCap() {
        Pet pet = new Pet(SpeciesTable.species[0], 1);
        // The experience is spent level by level: from level 1, steps of 20 and 30 reach level 3
        // with 5 left over.
        pet.gainExp(20 + 30 + 5);
        assertEquals(3, pet.level);
        assertEquals(5, pet.exp);
        pet.setLevel(TypeNames.expNeeded.length - 1);
        // Starting one level below expNeeded.length, any amount of experience stops at that
        // length, the top level.
        pet.gainExp(100000);
        assertEquals(TypeNames.expNeeded.length, pet.level);
    }

    @Test
    public void effectsRollTheirChanceAndSpareTheirOwnType() {
        Pet pet = new Pet(SpeciesTable.species[0], 1);
        rolls(60, 0);
        pet.applyEffect(4, 3, 60, "土");
        // Effect 4 does not land with either type name, while effect 1 lands with the same chance
        // and adds one effect that gives resistance.
        pet.applyEffect(4, 3, 60, "木");
        assertEquals(0, pet.statusEffects.size());
        pet.applyEffect(1, 3, 60, "土");
        assertTrue(pet.hasResistance());
        assertEquals(1, pet.statusEffects.size());
    }

    @Test
    public void itemsRestoreWithinLimitsAndAreConsumed() {
        Pet pet = new Pet(SpeciesTable.species[2], 3);
        pet.pp[1] = 1;
        pet.pp[2] = 9;
        pet.hp = 0;
        Item small = GameData.inventory[1];
        small.count = 1;
        // The item adds 5 to pp[1] (1 to 6) but only 1 to pp[2] (stopping at 10). It leaves pp[0],
        // pp[3] and the hp of 0 alone, and its count drops to 0.
        pet.use(small);
        assertEquals(0, small.count);
        assertEquals(6, pet.pp[1]);
        assertEquals(10, pet.pp[2]);
        assertEquals(10000000, pet.pp[0]);
        assertEquals(0, pet.pp[3]);
        assertEquals(0, pet.hp);
        pet.use(GameData.inventory[9]);
        // The next item lifts pp[1] from 6 to 15.
        assertEquals(15, pet.pp[1]);
        pet.use(GameData.inventory[8]);
        // This item fills hp to maxHp() even from 0.
        assertEquals(pet.maxHp(), pet.hp);
        pet.changeHp(-1000);
        // A loss larger than hp stops at 0 instead of going negative.
        assertEquals(0, pet.hp);
        assertFalse(pet.hasResistance());
    }
}
