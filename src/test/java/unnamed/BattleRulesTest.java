/*
 * Checks damage, misses, burn and drain, capture odds and the experience split. It scripts the
 * random draws of single turns against 当康 or 灌灌. Each test opens a fresh game and battle, acts
 * through the skill or item menu, then reads hp, status lists, the box or exp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Battles against 当康 (土, level 3, 100 hp) led by 灌灌 (木, level 3, 66 hp, attack 10).
 */
public class BattleRulesTest extends GameHarness {
    /**
     * Opens the skill menu, moves its cursor to slot and casts.
     */
    static void castSlot(int slot) throws Exception {
        press(FIRE);
        moveTo(game.battle, "targetSlot", slot, RIGHT);
        press(FIRE);
    }

    /**
     * Opens the items menu, uses a capture bag, then waits for the battle menu.
     */
    static void capture() throws Exception {
        moveTo(game.battle, "menuIndex", 2, RIGHT);
        press(FIRE);
        press(FIRE);
        untilState(2);
    }

    @Test
    public void criticalEffectiveHitOnAResistingEnemy() throws Exception {
        newGame();
        wildBattle(5);
        enemy().statusEffects.addElement(new StatusEffect(1, 3));
        // The numbers below work out as 14 x 2 x 2 = 56, and 7/10 of 56 is 39 once the fraction is
        // dropped.
        rolls(0, 99);
        castSlot(1);
        untilState(2);
        // 14, doubled by the critical, doubled by 木 on 土, then 7/10
        assertEquals(100 - 39, enemy().hp);
    }

    @Test
    public void aMissDealsNothing() throws Exception {
        newGame();
        wildBattle(5);
        rolls(99, 0);
        castSlot(1);
        // Waits up to 200 frames for the dodge text to be drawn.
        for (int i = 0; i < 200 && !sees("闪避"); ++i) {
            frame();
        }
        assertTrue(sees("闪避"));
        assertEquals(100, enemy().hp);
    }

    @Test
    public void burnAndDrainActOnTheirTurnAndRunOut() throws Exception {
        newGame();
        wildBattle(5);
        enemy().hp = 50;
        enemy().statusEffects.addElement(new StatusEffect(2, 1));
        guardian().statusEffects.addElement(new StatusEffect(3, 1));
        castSlot(0);
        untilState(2);
        // 撞击 10, burn 15 of 100, then the guardian's drain moves 6 of 66 back to the enemy
        assertEquals(50 - 10 - 15 + 6, enemy().hp);
        assertEquals(66 - 11 - 11 - 6, guardian().hp);
        // Both effects had one turn, so both lists are empty after it.
        assertEquals(0, enemy().statusEffects.size());
        assertEquals(0, guardian().statusEffects.size());
    }

    @Test
    public void captureChanceFollowsTheEnemysHpAndAFullBoxRefuses() throws Exception {
        newGame();
        PetRoster.box.removeAllElements();
        wildBattle(5);
        enemy().hp = 10;
        // a bag at 10% hp: 90 - 10 = 80 in 100
        rolls(80);
        // A draw of 80 is just past the chance, so this capture fails.
        capture();
        assertEquals(0, PetRoster.box.size());
        for (int i = 0; i < 10; ++i) {
            PetRoster.box.addElement(pet(1));
        }
        // A draw of 0 would succeed, yet the full box of 10 refuses; the two attempts so far leave
        // 3 bags.
        rolls(0);
        capture();
        assertEquals(10, PetRoster.box.size());
        assertEquals(3, GameData.inventory[2].count);
        PetRoster.box.removeAllElements();
        // A draw of 79, the highest passing draw, captures 当康.
        rolls(79);
        moveTo(game.battle, "menuIndex", 2, RIGHT);
        press(FIRE);
        press(FIRE);
        untilMap();
        assertEquals("当康", ((Pet) PetRoster.box.elementAt(0)).species.name);
    }

    @Test
    public void aFallenMemberGetsNoShareOfTheExp() throws Exception {
        newGame();
        pet(1).hp = 0;
        wildBattle(0);
        enemy().hp = 1;
        castSlot(0);
        untilMap();
        // The share is still half of 18, even though only pet(0) can take it.
        assertEquals(9, pet(0).exp);
        assertEquals(0, pet(1).exp);
    }
}
