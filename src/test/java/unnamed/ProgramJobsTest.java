/*
 * Checks the program's top-level flows through the harness. These are the main menu at start, with
 * its wrapping tabs and a refused empty slot, then the new-game tutorial with its hints and idle
 * auto-cast, then map movement, a random encounter and opening the system menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ProgramJobsTest extends GameHarness {
    @Test
    public void startShowsMainMenuWhoseEmptySlotIsRefused() {
        assertSame(game.mainMenu, firstScreen);
        game.openMenu(1, 0);
        press(DOWN, 3);
        assertEquals(3, game.mainMenu.selectedTab);
        assertTrue(sees("退出游戏"));
        press(DOWN);
        // Three DOWN presses reach tab 3 and a fourth wraps to 0, so the menu has four tabs.
        assertEquals(0, game.mainMenu.selectedTab);
        GameData.archiveFilled[1] = false;
        // From tab 0, two UP presses wrap to tab 2, whose FIRE tries the slot just marked empty
        // and is refused without leaving the menu.
        press(UP, 2);
        press(FIRE);
        assertEquals("存档为空！", message());
        assertSame(game.mainMenu, game.current);
    }

    @Test
    public void newGamePlaysTheTutorialHintsAndEndsOnTheMap() throws Exception {
        // at step 11 the skill menu waits 2 s without a key, then casts once
        newGame(11);
        Pet caster = guardian();
        // targetSlot is read first so that the pp the cast spends can be compared before and
        // after.
        int slot = ((Integer) field(game.battle, "targetSlot")).intValue();
        int points = caster.pp[slot];
        frames(5);
        assertEquals(points, caster.pp[slot]);
        // Setting the last input time to 0 makes the idle wait run out, so the next frame casts
        // and spends one point.
        GameData.lastInputTime = 0;
        frame();
        assertEquals(points - 1, caster.pp[slot]);
        Vector seen = newGame();
        // every hint but entry 6: step 6 shows the last entry
        for (int i = 0; i < game.battle.battleMessages.length; ++i) {
            assertEquals(game.battle.battleMessages[i], i != 6, seen.contains(game.battle.battleMessages[i]));
        }
        assertEquals(99, lent);
        assertEquals(11, BattleScreen.battleStep);
        assertFalse(Tutorial.active);
        // The tutorial leaves the first two inventory counts at 0.
        assertEquals(0, GameData.inventory[0].count);
        assertEquals(0, GameData.inventory[1].count);
        assertSame(game.scene, game.current);
        assertTrue(sees("青丘"));
    }

    @Test
    public void arrowsMoveOnTheMapStepsMeetWildPetsAndSelectOpensTheMenu() throws Exception {
        newGame();
        int x = game.scene.cellX;
        press(RIGHT);
        assertEquals(x + 1, game.scene.cellX);
        press(FIRE);
        assertSame(game.petScreen, game.current);
        press(BACK);
        assertSame(game.scene, game.current);
        rolls(0, 3);
        // With rolls(0, 3) set, the step left both moves back one cell and starts a battle against
        // an enemy at the lead pet's level.
        press(LEFT);
        assertEquals(x, game.scene.cellX);
        assertSame(game.battle, game.current);
        assertEquals("玄龟", enemy().species.name);
        assertEquals(pet(0).level, enemy().level);
    }
}
