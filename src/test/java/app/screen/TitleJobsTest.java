/*
 * Drives each title entry with key presses, as a player would: 53 selects, 56 moves the selection
 * down one entry, and -7 goes back. Each test starts from Game.title so an earlier test leaves no
 * screen open, and a new game or a load is given up to 15 seconds to finish loading.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import app.dialog.PopupBox;
import app.dialog.TabBar;
import app.state.GameCanvas;
import app.state.Hero;
import main.Game;

/** The title's entries: new game, load, settings, help and exit. */
public class TitleJobsTest {
    @Test
    public void newGamePutsThePartyOnMap33AtTile5_6AndPlaysTheMapsStartScripts() {
        Game.title();
        Game.press(53);
        assertTrue(Game.waitFor(() -> GameCanvas.mapScreen != null && Game.top() instanceof PopupBox, 15000));
        assertNotNull("the -1 script plays", GameCanvas.currentScene);
        assertEquals(33, GameCanvas.mapScreen.id);
        Hero leader = GameCanvas.party[0];
        assertEquals(5, leader.getX());
        assertEquals(6, leader.getY());
        assertEquals(2, GameCanvas.party.length);
        // Closing the start message ends the map's scene and leaves the map screen as the top
        // page.
        Game.press(53);
        assertTrue(Game.waitFor(() -> GameCanvas.currentScene == null && Game.top() == GameCanvas.mapScreen, 5000));
        assertTrue(Game.scene() instanceof GameScreen);
    }

    @Test
    public void loadShowsNoSaveFirstThenRestoresTheSavedGame() {
        Game.title();
        Game.press(56);
        // With no save yet, load shows a popup without a selectable entry, and the title stays.
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox
                && ((PopupBox) Game.top()).getSelectedText() == null, 5000));
        assertTrue(Game.scene() instanceof TitleScene);

        Game.newGame();
        // 52 moves the leader one tile, from x 5 to 4, which the restored position later proves.
        Game.press(52);
        assertTrue(Game.waitFor(() -> GameCanvas.party[0].getX() == 4 && GameCanvas.party[0].pending != 0, 5000));
        // Gold is set before saving to slot 0 and zeroed afterwards, so 321 after loading can only
        // come from the save.
        GameCanvas.gold = 321;
        assertTrue(GameCanvas.saveGame(GameCanvas.loadSaveData(), 0));
        GameCanvas.gold = 0;
        Game.title();
        Game.press(56);
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.scene() instanceof GameScreen && GameCanvas.mapScreen != null, 15000));
        assertEquals(4, GameCanvas.party[0].getX());
        assertEquals(6, GameCanvas.party[0].getY());
        assertEquals(321, GameCanvas.gold);
    }

    @Test
    public void settingsToggleAndGoBackToTheTitle() {
        Game.title();
        boolean simple = GameCanvas.flags[1];
        // Two moves down reach the third entry, settings, whose second row is then toggled.
        Game.press(56);
        Game.press(56);
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof TabBar, 5000));
        Game.press(56);
        Game.press(53);
        assertEquals(!simple, GameCanvas.flags[1]);
        Game.press(-7);
        assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox, 5000));
        assertTrue(Game.scene() instanceof TitleScene);
    }

    @Test
    public void helpShowsAKeyTextThatScrolls() {
        Game.title();
        for (int i = 0; i < 3; i++) {
            Game.press(56);
        }
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof TabBar, 5000));
        // Half a second lets the help text finish drawing, so the screenshot taken before the
        // scroll is settled.
        Game.sleep(500);
        int[] before = Game.screen();
        Game.press(56);
        assertFalse("the text moved up a line", Arrays.equals(before, Game.screen()));
        Game.press(-7);
        assertTrue(Game.waitFor(() -> Game.scene() instanceof TitleScene && Game.top() instanceof PopupBox
                && ((PopupBox) Game.top()).getSelectedText() != null, 5000));
    }
}
