/*
 * Walks through system menu entries 0 to 7 from a new game's map and checks what each shows or
 * changes. The entries are task text scrolling, pet browsing and details, evolution, bag healing,
 * the species book, save and load, the music switch, help scrolling and the confirmed return to
 * the main menu. Screen state is read from private petScreen ints through intField. Drawn text is
 * matched with sees and, for wrapped text, seesStartOf.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

public class SystemMenuJobsTest extends GameHarness {
    static int intField(String name) throws Exception {
        // Unboxes the named private Integer field of game.petScreen, read through the harness's
        // field().
        return ((Integer) field(game.petScreen, name)).intValue();
    }

    /**
     * Returns true when a drawn line longer than one character is a prefix of the text. Wrapped
     * text is drawn in pieces, so finding its first piece shows that it has started drawing; a
     * one-character line would match too easily.
     */
    static boolean seesStartOf(String text) {
        for (int i = 0; i < screen.texts.size(); ++i) {
            String line = (String) screen.texts.elementAt(i);
            if (line.length() > 1 && text.startsWith(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void taskShowsTheActiveTaskScrolling() throws Exception {
        newGame();
        menuEntry(0);
        int scroll = intField("taskScroll");
        frames(5);
        assertTrue(sees("初入青丘"));
        assertTrue(seesStartOf(GameData.tasks[0].text));
        // taskScroll grows by one each frame, so five frames add 5.
        assertEquals(scroll + 5, intField("taskScroll"));
        press(BACK);
        assertTrue(sees("查看任务"));
    }

    @Test
    public void petsShowTheLeadAndBrowseTheParty() throws Exception {
        newGame();
        // With lead index 1, the screen opens on that pet's species, and RIGHT moves to the other
        // pet.
        PetRoster.leadIndex = 1;
        menuEntry(1);
        assertTrue(sees("旋龟"));
        press(RIGHT);
        assertTrue(sees("灌灌"));
        press(FIRE);
        assertTrue(sees("等级"));
        assertTrue(sees("" + pet(0).hp));
        // The detail view shows pet 0's hp and its exp over expNeeded[level − 1], the amount
        // needed for its current level.
        assertTrue(sees(pet(0).exp + "/" + TypeNames.expNeeded[pet(0).level - 1]));
    }

    @Test
    public void evolveNeedsTheLevelAndTheStonesThenReplacesThePet() throws Exception {
        newGame();
        menuEntry(1);
        moveTo(game.petScreen, "petIndex", 1, RIGHT);
        press(FIRE);
        press(FIRE);
        // actionIndex 0 is the evolve action; its first FIRE shows the target species before the
        // checks run.
        moveTo(game.petScreen, "actionIndex", 0, UP);
        press(FIRE);
        assertTrue(sees("玄龟"));
        press(FIRE);
        // Evolution is checked in order: the level first, then the stones. Each refusal leaves the
        // pet as it was until both conditions hold.
        assertEquals("等级不足！", message());
        dismissAll();
        pet(1).setLevel(5);
        press(FIRE);
        assertEquals("进化石不足！", message());
        dismissAll();
        GameData.inventory[10].count = 3;
        press(FIRE);
        assertEquals("进化成功！", message());
        assertEquals("玄龟", pet(1).species.name);
        assertEquals(5, pet(1).level);
        assertEquals(pet(1).maxHp(), pet(1).hp);
        // The evolved pet keeps level 5 and gets full hp, and one stone is spent (3 to 2).
        assertEquals(2, GameData.inventory[10].count);
    }

    @Test
    public void bagItemHealsTheChosenPet() throws Exception {
        newGame();
        GameData.inventory[0].count = 2;
        pet(0).hp = 10;
        menuEntry(2);
        assertTrue(sees("止血草"));
        assertTrue(sees("捕兽袋"));
        press(FIRE);
        moveTo(game.petScreen, "actionMode", 0, UP);
        press(FIRE);
        moveTo(game.petScreen, "rosterCursor", 0, DOWN);
        press(FIRE);
        assertEquals("恢复50生命！", message());
        // From hp 10, the item adds 50 to reach 60 and uses one of the two held.
        assertEquals(60, pet(0).hp);
        assertEquals(1, GameData.inventory[0].count);
    }

    @Test
    public void speciesBookBrowsesTheSpeciesMet() throws Exception {
        newGame();
        PetRoster.unlockedSpecies[3] = true;
        menuEntry(3);
        assertTrue(sees("灌灌"));
        press(RIGHT);
        assertTrue(sees("玄龟"));
        press(RIGHT);
        // With two species unlocked, two RIGHT presses wrap back to the first entry.
        assertTrue(sees("灌灌"));
    }

    @Test
    public void saveFillsTheSlotAskBeforeOverwriteAndLoadRestores() throws Exception {
        newGame();
        try {
            // The store is deleted and its error ignored when it does not exist; with
            // archiveFilled[0] also cleared, the first save takes the direct path with no
            // overwrite prompt.
            RecordStore.deleteRecordStore("save0");
        } catch (RecordStoreException e) {
        }
        GameData.archiveFilled[0] = false;
        // The RIGHT step changes the position that is saved, and the load must bring it back as
        // cellX 6.
        press(RIGHT);
        menuEntry(4);
        moveTo(game.petScreen, "archiveSlot", 0, UP);
        press(FIRE);
        assertEquals("存档成功！", message());
        dismissAll();
        assertTrue(sees("青丘 Lv3"));
        // FIRE on the now-filled slot asks before overwriting, and the next FIRE confirms it.
        press(FIRE);
        assertTrue(sees("是否替换存档？"));
        press(FIRE);
        assertEquals("存档成功！", message());
        dismissAll();
        // Money, level and position are changed after saving, so the load from the main menu must
        // restore the saved 100, 3 and 6.
        GameData.money = 1;
        pet(0).setLevel(9);
        game.scene.cellX = 0;
        game.openMenu(1, 0);
        press(DOWN);
        press(FIRE);
        assertSame(game.scene, game.current);
        assertEquals(100, GameData.money);
        assertEquals(3, pet(0).level);
        assertEquals(6, game.scene.cellX);
    }

    @Test
    public void musicEntryFlipsMusicAndRelabels() throws Exception {
        newGame();
        boolean on = GameData.musicOn;
        menuEntry(5);
        // Opening entry 5 flips the switch at once, and the label then names the opposite action.
        assertEquals(!on, GameData.musicOn);
        assertTrue(sees(on ? "音乐关闭" : "音乐开启"));
        press(FIRE);
        assertEquals(on, GameData.musicOn);
    }

    @Test
    public void helpScrollsTheHelpText() throws Exception {
        newGame();
        menuEntry(6);
        int scroll = intField("helpScroll");
        frames(3);
        assertTrue(sees("操作说明"));
        // helpScroll grows by one per frame, so three frames add 3.
        assertEquals(scroll + 3, intField("helpScroll"));
    }

    @Test
    public void backToMainMenuAfterConfirm() throws Exception {
        newGame();
        menuEntry(7);
        assertTrue(sees("是否回主菜单"));
        // BACK on the confirmation stays on the menu screen; the first FIRE then reopens the entry
        // and the second confirms, landing on main menu tab 3.
        press(BACK);
        assertSame(game.petScreen, game.current);
        press(FIRE);
        press(FIRE);
        assertSame(game.mainMenu, game.current);
        assertEquals(3, game.mainMenu.selectedTab);
        assertFalse(sees("是否回主菜单"));
    }
}
