/*
 * Checks rules that cut across screens, driven through the shared harness by queuing messages in
 * GameData.messages, pressing keys and stepping frames, then reading static game state back. The
 * cases are: an open message takes a key before the map does, tutorial steps advance only when a
 * hint is closed, a battle gives way to the map once its track's mode changes, and text wrapping
 * fits the font width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameRulesTest extends GameHarness {
    @Test
    public void aKeyClosesTheMessageInsteadOfReachingTheScreen() throws Exception {
        newGame();
        int x = game.scene.cellX;
        // Two messages are queued, but after three frames only the first is shown.
        GameData.messages.addElement(new Message("a", -1, true));
        GameData.messages.addElement(new Message("b", 0, true));
        frames(3);
        assertEquals("a", message());
        // This RIGHT is spent closing the open message, so the map cell must not change.
        press(RIGHT);
        assertEquals(x, game.scene.cellX);
        frame();
        // One frame later no message is shown, so the second queued one has not taken over the
        // screen, and the next RIGHT reaches the map.
        assertEquals(null, message());
        press(RIGHT);
        assertEquals(x + 1, game.scene.cellX);
    }

    @Test
    public void onlyAHintClosedBeforeStepSixMovesTheTutorialOn() {
        Tutorial.active = true;
        try {
            BattleScreen.battleStep = 3;
            GameData.messages.addElement(new Message("hint", -1, true));
            GameData.messages.addElement(new Message("timed", true));
            // The two presses close the hint and the message built with the other constructor; the
            // step rises only once, from 3 to 4.
            game.keyPressed(FIRE);
            game.keyPressed(FIRE);
            assertEquals(4, BattleScreen.battleStep);
            // At step 6, closing another hint must leave the step where it is.
            BattleScreen.battleStep = 6;
            GameData.messages.addElement(new Message("hint", -1, true));
            game.keyPressed(FIRE);
            assertEquals(6, BattleScreen.battleStep);
        } finally {
            // Tutorial.active is static, so it is reset here or it would leak into later tests.
            Tutorial.active = false;
        }
    }

    @Test
    public void theBattleEndsOnlyWhenItsTrackLeavesModeZero() throws Exception {
        newGame();
        wildBattle(5);
        frames(3);
        assertSame(game.battle, game.current);
        // Three frames kept the battle current; switching this track to mode 2 is what lets the
        // next frame return to the map.
        Director.trackFor(Tracks.ids[1]).setMode(2);
        frame();
        assertSame(game.scene, game.current);
    }

    @Test
    public void chineseTextWrapsBetweenCharactersWithinTheWidth() {
        String text = GameData.tasks[0].text;
        String[] lines = ResourceUtil.wrapText(GameData.font, text, 100);
        // at counts the characters the lines have used so far, which locates the character that
        // follows each line.
        int at = 0;
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(lines[i], GameData.font.stringWidth(lines[i]) <= 100);
            at += lines[i].length();
            if (i < lines.length - 1) {
                // Adding the next character would overflow 100, so each break comes as late as the
                // width allows.
                assertTrue(GameData.font.stringWidth(lines[i] + text.charAt(at)) > 100);
            }
        }
        assertEquals(text.length(), at);
        // With width 1 every character gets its own line, so the line count equals the text length
        // and no line is left empty.
        assertEquals(text.length(), ResourceUtil.wrapText(GameData.font, text, 1).length);
    }
}
