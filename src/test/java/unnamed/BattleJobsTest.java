/*
 * Plays wild battles against scripted rolls and checks the battle menu's four actions: skills with
 * their pp and refusals, switching the guardian, items and capture bags, and escape. It also
 * checks what winning, or losing the whole party, does. Each test starts a new game, opens a
 * battle with wildBattle and moves a menu cursor by key presses, reading its field by reflection.
 * It then runs frames until the battle waits or the map shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Wild battles from a new game: the party is 灌灌 and 旋龟 at level 3; with no luck the enemy
 * opens with its last skill slot's move (当康: 毒雾 for 11 damage).
 */
public class BattleJobsTest extends GameHarness {
    /**
     * Presses key until the battle's field holds value, then confirms with FIRE.
     */
    static void choose(String field, int value, int key) throws Exception {
        moveTo(game.battle, field, value, key);
        press(FIRE);
    }

    @Test
    public void fightSpendsSkillPointsAndHitsByTheRules() throws Exception {
        newGame();
        wildBattle(5);
        press(FIRE);
        // Slot 3 of 灌灌 is empty (-1), so the cast is refused.
        choose("targetSlot", 3, RIGHT);
        assertEquals("无法出手！", message());
        dismissAll();
        // A skill with no pp left is refused the same way.
        pet(0).pp[1] = 0;
        choose("targetSlot", 1, LEFT);
        assertEquals("无法出手！", message());
        dismissAll();
        pet(0).pp[1] = 20;
        press(FIRE);
        untilState(2);
        // One cast costs one pp.
        assertEquals(19, pet(0).pp[1]);
        // 藤鞭 (木) on 当康 (土): attack 10 x 1.4, doubled
        assertEquals(100 - 28, enemy().hp);
    }

    @Test
    public void enemyTurnPicksASkillAndPoisonHurtsEachTurn() throws Exception {
        newGame();
        wildBattle(5);
        // The enemy's opening move has already hit before the menu waits.
        assertEquals(66 - 11, pet(0).hp);
        press(FIRE);
        moveTo(game.battle, "targetSlot", 2, RIGHT);
        rolls(99, 99, 0);
        press(FIRE);
        untilState(2);
        // 毒雾 hits for 8 x 2, then the poison takes 10% of 100 on the enemy's turn
        assertEquals(100 - 16 - 10, enemy().hp);
        assertEquals(2, ((StatusEffect) enemy().statusEffects.elementAt(0)).turns);
        // The pet has taken two enemy moves of 11 so far.
        assertEquals(66 - 22, pet(0).hp);
        // the first of two effects knocks the enemy out; the next enemy is not hurt by the second
        enemy().hp = 5;
        enemy().statusEffects.addElement(new StatusEffect(4, 3));
        moveTo(game.battle, "menuIndex", 3, RIGHT);
        // A draw of 40 fails the escape, which hands the turn to the enemy.
        rolls(40);
        press(FIRE);
        untilMap();
        wildBattle(5);
        assertEquals(100, enemy().hp);
    }

    @Test
    public void switchGuardianUsesTheTurnAndRefusesCurrentOrFallen() throws Exception {
        newGame();
        GameData.inventory[0].count = 1;
        wildBattle(5);
        // menuIndex 1 opens the member list, with its cursor on the pet that is fighting.
        choose("menuIndex", 1, RIGHT);
        press(FIRE);
        assertEquals("此守护兽已经参战！", message());
        dismissAll();
        pet(1).hp = 0;
        press(RIGHT);
        press(FIRE);
        assertEquals("该守护兽已经阵亡！", message());
        dismissAll();
        pet(1).hp = 50;
        // Switching uses up the turn, so the new guardian is hit at once.
        press(FIRE);
        untilState(2);
        assertSame(pet(1), guardian());
        assertTrue(pet(1).hp < 50);
        // leaving the menu with back after moving its cursor: the pet that fights is served
        pet(1).hp = 10;
        choose("menuIndex", 1, RIGHT);
        press(RIGHT);
        press(LEFT);
        press(BACK);
        choose("menuIndex", 2, RIGHT);
        press(RIGHT);
        press(FIRE);
        untilState(2);
        assertEquals(66 - 11, pet(0).hp);
        // The item went to pet(1), the guardian: 50 hp back, then the enemy's 11. pet(0) is
        // untouched.
        assertEquals(10 + 50 - 11, pet(1).hp);
        pet(1).pp[0] = 7;
        choose("menuIndex", 0, LEFT);
        // The skill menu shows the remaining pp as "*7".
        assertTrue(sees("*7"));
    }

    @Test
    public void itemsRestoreTheGuardianAndRevivePicksALivingMember() throws Exception {
        newGame();
        GameData.inventory[0].count = 1;
        GameData.inventory[6].count = 1;
        wildBattle(5);
        pet(0).hp = 10;
        choose("menuIndex", 2, RIGHT);
        press(RIGHT);
        press(FIRE);
        untilState(2);
        assertEquals(0, GameData.inventory[0].count);
        // Inventory slot 0 restores 50 hp.
        assertEquals(10 + 50 - 11, pet(0).hp);
        choose("menuIndex", 2, RIGHT);
        press(RIGHT, 2);
        press(FIRE);
        // focusIndex picks the party member who gets the item.
        moveTo(game.battle, "focusIndex", 1, RIGHT);
        pet(1).hp = 0;
        press(FIRE);
        assertEquals("阵亡守护兽不可使用药品！", message());
        dismissAll();
        pet(1).hp = 5;
        press(FIRE);
        untilState(2);
        // 5 hp becomes 78, which equals 60 + 2 x 9 from 旋龟's base and growth at level 3.
        assertEquals(78, pet(1).hp);
        assertEquals(0, GameData.inventory[6].count);
        // the next battle, with a smaller party, starts the member cursor on the first pet
        rolls(39);
        choose("menuIndex", 3, RIGHT);
        untilMap();
        PetRoster.pets.removeElementAt(1);
        GameData.inventory[6].count = 1;
        wildBattle(5);
        choose("menuIndex", 2, RIGHT);
        press(RIGHT, 2);
        // With one member left, the second FIRE uses the item on pet(0) without moving the cursor.
        press(FIRE);
        press(FIRE);
        assertEquals(0, GameData.inventory[6].count);
    }

    @Test
    public void captureSpendsABagAndBoxesTheVermilionBird() throws Exception {
        newGame();
        PetRoster.box.removeAllElements();
        wildBattle(1);
        choose("menuIndex", 2, RIGHT);
        press(FIRE);
        // Spending one bag from inventory slot 2 leaves 4.
        assertEquals(4, GameData.inventory[2].count);
        untilMap();
        assertEquals(1, PetRoster.box.size());
        assertEquals("朱雀", ((Pet) PetRoster.box.elementAt(0)).species.name);
    }

    @Test
    public void escapeFailurePassesTheTurnSuccessEndsTheBattle() throws Exception {
        newGame();
        wildBattle(5);
        moveTo(game.battle, "menuIndex", 3, RIGHT);
        rolls(40);
        press(FIRE);
        assertEquals("逃跑失败！", message());
        untilState(2);
        // The failed escape let the enemy move again: 11 on top of the opening 11.
        assertEquals(66 - 22, pet(0).hp);
        rolls(39);
        press(FIRE);
        assertEquals("逃跑成功！", message());
        untilMap();
        assertSame(game.scene, game.current);
    }

    @Test
    public void winSharesExpPaysAndDropsFeathers() throws Exception {
        newGame();
        int money = GameData.money;
        int feathers = GameData.materials[0].count;
        wildBattle(0);
        enemy().hp = 1;
        pet(0).exp = 40;
        // Opens the skill menu; slot 0 then finishes the enemy at 1 hp.
        press(FIRE);
        choose("targetSlot", 0, LEFT);
        untilMap();
        // 18 exp for a level 3 enemy, shared by two: 9 each; 灌灌 needs 45 for level 4
        assertEquals(4, pet(0).level);
        assertEquals(4, pet(0).exp);
        assertEquals(9, pet(1).exp);
        assertEquals(money + 12, GameData.money);
        assertEquals(feathers + 2, GameData.materials[0].count);
        assertSame(game.scene, game.current);
    }

    @Test
    public void allFallenSendsToTheSavedLocationAndTheNextBattleStartsAtOneHp() throws Exception {
        newGame();
        // With no luck in the draws, two steps meet no battle and only move the marker.
        press(RIGHT, 2);
        pet(0).hp = 1;
        pet(1).hp = 0;
        wildBattle(5);
        // The opening 11 knocks out the lead at 1 hp and pet(1) is already down, so the party
        // lands on cell (5, 7).
        untilMap();
        assertEquals(5, game.scene.cellX);
        assertEquals(7, game.scene.cellY);
        // A draw of 0 starts a battle on this step, and 5 picks 当康.
        rolls(0, 5);
        press(RIGHT);
        assertSame(game.battle, game.current);
        assertEquals("全部阵亡！", message());
        assertEquals(1, pet(0).hp);
        assertEquals(1, pet(1).hp);
    }
}
