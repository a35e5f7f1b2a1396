/*
 * Reaches the system menu from the map with key presses and checks the messages and state changes
 * of its pet, bag, species book and save branches. Two helpers, petAction and bagAction, move to a
 * pet or a bag row and then pick an action by index. They read private petScreen fields through
 * the harness's field() to learn where the cursor sits. Each test starts from newGame() and sets
 * static GameData and PetRoster values before pressing keys, so what it expects depends only on
 * those values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * System menu branches, from a new game's map.
 */
public class MenuRulesTest extends GameHarness {
    /**
     * Opens entry 1, moves petIndex to the pet, and presses FIRE twice to reach its actions. The
     * action is then counted down from the row left after two UP presses. As the tests below use
     * it, 0 tries evolution, 1 sets the lead and 2 discards.
     */
    static void petAction(int pet, int action) throws Exception {
        menuEntry(1);
        moveTo(game.petScreen, "petIndex", pet, RIGHT);
        press(FIRE);
        press(FIRE);
        press(UP, 2);
        press(DOWN, action);
        press(FIRE);
    }

    /**
     * Opens the bag, moves to the row of the item and picks the action (0 use, 1 sell, 2 discard).
     */
    static void bagAction(String item, int action) throws Exception {
        menuEntry(2);
        // Presses DOWN until the bagItems row under itemScroll has the wanted name, for at most 10
        // presses. If the name is not found, the helper carries on from whatever row it stopped
        // on.
        for (int i = 0; i < 10 && !item.equals(((BagItem) ((java.util.Vector) field(game.petScreen, "bagItems")).elementAt(((Integer) field(game.petScreen, "itemScroll")).intValue())).name); ++i) {
            press(DOWN);
        }
        press(FIRE);
        press(UP, 2);
        press(DOWN, action);
        press(FIRE);
    }

    @Test
    public void noEvolutionLeadAndDiscardDownToTheLastPet() throws Exception {
        newGame();
        GameData.inventory[0].count = 2;
        pet(1).hp = 10;
        // The first of two uses of the first inventory item goes to pet 1, whose hp was set to 10.
        bagAction("止血草", 0);
        moveTo(game.petScreen, "rosterCursor", 1, DOWN);
        press(FIRE);
        dismissAll();
        press(BACK, 2);
        petAction(0, 0);
        assertEquals("该宠物无法进化！", message());
        dismissAll();
        // The second action row sets the lead and confirms with its own message.
        press(DOWN);
        press(FIRE);
        assertEquals("设置成功！", message());
        press(FIRE);
        press(BACK, 4);
        petAction(1, 1);
        // Setting pet 1 as lead is checked through the static leadIndex.
        assertEquals(1, PetRoster.leadIndex);
        dismissAll();
        press(BACK, 4);
        // Discarding pet 0 while pet 1 leads leaves one pet, and the lead index shifts from 1 to 0
        // to keep pointing at it.
        petAction(0, 2);
        assertEquals(1, PetRoster.pets.size());
        assertEquals("旋龟", pet(0).species.name);
        assertEquals(0, PetRoster.leadIndex);
        // Discarding again on the only remaining pet is refused, and the roster keeps its size.
        press(FIRE, 3);
        assertEquals("至少要保留一个宠物！", message());
        assertEquals(1, PetRoster.pets.size());
        // the pet list for an item starts on the one pet left, not where it was last left
        dismissAll();
        press(BACK, 4);
        bagAction("止血草", 0);
        press(FIRE);
        assertEquals("恢复50生命！", message());
        // The two uses bring the count from 2 down to 0.
        assertEquals(0, GameData.inventory[0].count);
    }

    @Test
    public void itemsAreRefusedOnFallenOrFullPetsAndBagsAreNotUsedHere() throws Exception {
        newGame();
        GameData.inventory[0].count = 5;
        GameData.inventory[1].count = 5;
        GameData.inventory[11].count = 1;
        bagAction("止血草", 0);
        moveTo(game.petScreen, "rosterCursor", 0, DOWN);
        // The pet's hp is set to 0 after the cursor reaches it, so the refusal comes from the
        // fallen state.
        pet(0).hp = 0;
        press(FIRE);
        assertEquals("该宠物已经死亡！", message());
        dismissAll();
        pet(0).hp = pet(0).maxHp();
        press(FIRE);
        assertEquals("生命已满！", message());
        dismissAll();
        press(BACK, 4);
        bagAction("回灵散", 0);
        moveTo(game.petScreen, "rosterCursor", 0, DOWN);
        press(FIRE);
        // The item is refused on a pet whose points are full, and the count stays at 5, so a
        // refusal consumes nothing.
        assertEquals("技能点已满！", message());
        assertEquals(5, GameData.inventory[1].count);
        dismissAll();
        press(BACK, 4);
        bagAction("灵芝", 0);
        moveTo(game.petScreen, "rosterCursor", 0, DOWN);
        press(FIRE);
        assertEquals("技能点数上限提高5！", message());
        // The third item raises magicLimit[1] to 25 and is used up, its count going from 1 to 0.
        assertEquals(25, pet(0).magicLimit[1]);
        assertEquals(0, GameData.inventory[11].count);
        dismissAll();
        press(BACK, 2);
        bagAction("捕兽袋", 0);
        // This bag item is refused outside the place it is meant for, right after the use action
        // is picked.
        assertEquals("此处不可使用！", message());
    }

    @Test
    public void sellPaysPriceTimesQuantityAndDiscardDropsTheEmptyRow() throws Exception {
        newGame();
        GameData.materials[0].count = 3;
        GameData.rares[0].count = 1;
        int money = GameData.money;
        bagAction("灌灌羽毛", 1);
        // Selling starts from a count of 3; two RIGHT presses choose how many, the shown total is
        // 30 and 3 − 2 leaves 1, so each one sells for 15.
        press(RIGHT, 2);
        assertTrue(sees("30"));
        press(FIRE);
        assertEquals(money + 30, GameData.money);
        assertEquals(1, GameData.materials[0].count);
        press(BACK, 2);
        bagAction("山海图", 1);
        // Items from the rares table are refused for sale.
        assertEquals("不可变卖！", message());
        dismissAll();
        press(DOWN);
        press(FIRE);
        press(RIGHT, 2);
        // Two RIGHT presses on a row with a count of 1 ask for more than is held and are refused
        // with a message.
        assertEquals("没有更多物品！", message());
        dismissAll();
        press(FIRE);
        assertEquals(0, GameData.rares[0].count);
        frame();
        // The discarded row is gone after the next frame while the material row stays.
        assertFalse(sees("山海图"));
        assertTrue(sees("灌灌羽毛"));
    }

    @Test
    public void anEmptySpeciesBookIsRefused() throws Exception {
        newGame();
        // With no species unlocked the book is refused, and the menu screen stays current.
        PetRoster.unlockedSpecies[0] = false;
        menuEntry(3);
        assertEquals("怪物图鉴为空！", message());
        assertSame(game.petScreen, game.current);
    }

    @Test
    public void savedGameComesBackWholeAfterARestart() throws Exception {
        newGame();
        PetRoster.box.removeAllElements();
        // The box, pp, magicLimit, a task flag and a material count are set to values a fresh game
        // would not have, so the load below can be checked against them.
        PetRoster.box.addElement(new Pet(SpeciesTable.species[1], 2));
        pet(1).pp[1] = 3;
        pet(1).magicLimit[2] = 15;
        GameData.tasks[1].flag = 1;
        GameData.materials[0].count = 4;
        menuEntry(4);
        moveTo(game.petScreen, "archiveSlot", 1, DOWN);
        press(FIRE);
        // If the slot is already filled, the first FIRE opens an overwrite prompt instead of a
        // message, and a second FIRE confirms it.
        if (GameData.archiveFilled[1] && message() == null) {
            press(FIRE);
        }
        dismissAll();
        // Clearing the in-memory slot record and building a new Archive shows that the filled flag
        // and name are read back from storage.
        GameData.archiveFilled[1] = false;
        GameData.archiveNames[1] = null;
        newGame();
        new Archive(game);
        assertTrue(GameData.archiveFilled[1]);
        assertEquals("青丘", GameData.archiveNames[1]);
        // Loading slot 1 must bring back every value changed before the save, along with the
        // unlocked species and the save location.
        game.openMenu(1, 2);
        press(FIRE);
        assertEquals(1, PetRoster.box.size());
        assertEquals("朱雀", ((Pet) PetRoster.box.elementAt(0)).species.name);
        assertEquals(3, pet(1).pp[1]);
        assertEquals(15, pet(1).magicLimit[2]);
        assertEquals(1, GameData.tasks[1].flag);
        assertEquals(4, GameData.materials[0].count);
        assertTrue(PetRoster.unlockedSpecies[0]);
        assertEquals("青丘", game.session.save.location);
    }
}
