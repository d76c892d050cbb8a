/*
 * Plays the village and the cave from a new game with simulated keys, polling Game for the page on
 * top and the running script until each expected state appears. Keys are the MIDP number-key
 * codes: 50, 52, 54 and 56 are 2, 4, 6 and 8, used as directions, and 53 is 5, which confirms. A
 * tile t is stored as the pixel t << 4, and every wait has a timeout, so a stalled script fails an
 * assertion instead of hanging.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.dialog.Panel2;
import app.dialog.PopupBox;
import app.screen.BattleScreen;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.MapEntry;
import main.Game;

/** Walking, talking, events, shops, battles and the task, played on the map. */
public class MapJobsTest {
    @Test
    public void walkingTurnsStepsStopsAtWallsAndEntriesWithFollowersAndTheView() {
        Game.newGame();
        Hero leader = GameCanvas.party[0];
        Hero follower = GameCanvas.party[1];
        // Pressing 6 steps the leader to (6,6) and turns it to direction 0, which is +x; the
        // follower takes the tile the leader left, x 5.
        walk(54, 6, 6);
        assertEquals(0, leader.direction);
        assertEquals("the follower stays a tile behind", 5, follower.getX());
        walk(54, 7, 6);
        assertEquals(6, follower.getX());
        // A third press toward x 8 is expected to leave the leader on (7,6), because the tile in
        // front is blocked.
        walk(54, 7, 6);
        for (int x = 6; x >= 1; x--) {
            walk(52, x, 6);
        }
        walk(52, 1, 6);
        for (int y = 7; y <= 13; y++) {
            walk(56, 1, y);
        }
        // At (1,13) the view is held at 0 across; down it is 13 * 16 = 208, minus 8, minus 160,
        // which gives 40.
        assertEquals(0, GameCanvas.mapScreen.viewX);
        assertEquals(13 * 16 - 8 - 160, GameCanvas.mapScreen.viewY);
    }

    @Test
    public void talkingTurnsThePersonAndPlaysItsDialogueAndChoice() {
        Game.newGame();
        // Standing on (7,6) facing direction 0 puts entry 101 in front, so 5 talks to it.
        place(7, 6, 0);
        MapEntry elder = GameCanvas.mapScreen.findEntry((short) 101);
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox, 5000));
        // Talking turns the entry to direction 1, back toward the player.
        assertEquals("turned to the player", 1, elder.direction);
        // The second 5 moves the text on to a choice; the wait passes once the expected answer is
        // the selected row.
        Game.press(53);
        assertTrue(Game.waitFor(() -> "我去看看".equals(selected()), 5000));
        finishScript();
        // After the script the bag holds two of item 1 and a task scene waits in nextScene.
        assertEquals(2, GameCanvas.countItem(GameCanvas.getItemById(1)));
        assertNotNull("the task is pending", GameCanvas.nextScene);
        Game.press(53);
        assertTrue("talking again plays the script again", Game.waitFor(() -> Game.top() instanceof PopupBox, 5000));
        finishScript();
        Game.pin(108, 16, 9);
        place(15, 9, 0);
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2, 5000));
        // The box's lines, joined, must give the speaker's name, a colon and then the dialogue
        // text.
        assertEquals("the villager's line follows his name", "村民:听说山洞深处住着可怕的魔王。",
                String.join("", (String[]) Game.field(Game.top(), "lines")));
    }

    @Test
    public void theCutsceneMovesTheCameraWalksASpriteAndAMemberJoins() {
        Game.newGame();
        walk(56, 5, 7);
        walk(56, 5, 8);
        // One more 8 from (5,8) starts the event; the loop then answers each open box with 5 every
        // 20 ms until no scene runs.
        Game.press(56);
        assertTrue(Game.waitFor(() -> GameCanvas.currentScene != null, 5000));
        boolean effects = false;
        while (GameCanvas.currentScene != null) {
            effects |= !Game.scene().getOverlays().isEmpty();
            if (Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2) {
                Game.press(53);
            }
            Game.sleep(20);
        }
        assertTrue("a bubble and an effect were shown", effects);
        // The event adds a third member, hides entry 106, stops 105 from firing again and leaves
        // camera mode 1.
        assertEquals(3, GameCanvas.party.length);
        assertEquals("米娅", GameCanvas.party[2].name);
        assertFalse(GameCanvas.mapScreen.findEntry((short) 106).visible);
        assertFalse("the event fires once", GameCanvas.mapScreen.findEntry((short) 105).triggerable);
        assertEquals(1, GameCanvas.cameraMode);
    }

    @Test
    public void chestsGiveTheirItemAndMoneyOnce() {
        Game.newGame();
        // Facing -y from (11,5) puts the chest, entry 102, in front.
        place(11, 5, 3);
        talkThrough();
        assertEquals(3, GameCanvas.countItem(GameCanvas.getItemById(1)));
        MapEntry chest = GameCanvas.mapScreen.findEntry((short) 102);
        assertFalse(chest.triggerable);
        assertEquals("shown open", 1, chest.state);
        Game.press(53);
        Game.sleep(500);
        assertEquals(3, GameCanvas.countItem(GameCanvas.getItemById(1)));
        place(3, 8, 2);
        talkThrough();
        assertEquals(100, GameCanvas.gold);
    }

    @Test
    public void aStepOnTheExitChangesTheMapAndBack() {
        Game.newGame();
        // toCave enters the cave, id 34; pressing 8 there walks back out to map 33, where the
        // leader stands on (10,2) again.
        toCave();
        assertEquals("山洞", GameCanvas.mapScreen.getName());
        Game.press(56);
        assertTrue(Game.waitFor(() -> GameCanvas.mapScreen != null && GameCanvas.mapScreen.id == 33, 15000));
        assertTrue(Game.waitFor(() -> GameCanvas.party[0].getX() == 10 && GameCanvas.party[0].getY() == 2,
                5000));
    }

    @Test
    public void theShopkeeperOpensTheBuyAndSellPages() {
        Game.newGame();
        place(12, 9, 3);
        // Each pass talks to the shopkeeper, waits for the first row of the choice and opens it;
        // the second pass first moves the selection down with 8 to the other page.
        for (int i = 0; i < 2; i++) {
            Game.press(53);
            assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2, 5000));
            Game.press(53);
            assertTrue(Game.waitFor(() -> "购买".equals(selected()) && ((PopupBox) Game.top()).phase == 2, 8000));
            if (i == 1) {
                Game.press(56);
            }
            Game.press(53);
            assertTrue(Game.waitFor(() -> Game.top() instanceof Panel2, 5000));
            Game.press(-7);
            assertTrue(Game.waitFor(() -> GameCanvas.currentScene == null && Game.top() == GameCanvas.mapScreen, 5000));
        }
    }

    @Test
    public void battlesStartFromABattleSpotAndFromAScript() {
        Game.newGame();
        // Battle spot 107 is pinned at (14,14); the step from (12,14) to (13,14) ends beside it
        // and starts a battle with two monsters.
        Game.pin(107, 14, 14);
        place(12, 14, 0);
        Game.press(54);
        assertTrue(Game.waitFor(() -> Game.scene() instanceof BattleScreen
                && ((BattleScreen) Game.scene()).getMonsters() != null, 10000));
        assertEquals("史莱姆", ((BattleScreen) Game.scene()).getMonsters()[0].name);
        assertEquals("蝙蝠", ((BattleScreen) Game.scene()).getMonsters()[1].name);

        Game.newGame();
        toCave();
        place(8, 7, 3);
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox, 5000));
        Game.press(53);
        assertTrue(Game.waitFor(() -> Game.scene() instanceof BattleScreen
                && ((BattleScreen) Game.scene()).getMonsters() != null, 10000));
        assertEquals("树精", ((BattleScreen) Game.scene()).getMonsters()[0].name);
    }

    @Test
    public void theTaskTabReplaysThePendingTaskScene() {
        Game.newGame();
        place(7, 6, 0);
        Game.press(53);
        finishScript();
        for (int i = 0; i < 2; i++) {
            // -6 opens the tab bar; 4 moves to the task tab, and 5 replays the pending scene, the
            // same object as nextScene, on both passes.
            Game.press(-6);
            assertTrue(Game.waitFor(() -> Game.top() instanceof app.screens.TabBar && Game.top().alive
                    && ((app.screens.TabBar) Game.top()).phase == 2, 5000));
            Game.press(52);
            assertEquals("任务", ((app.screens.TabBar) Game.top()).getSelectedName());
            Game.press(53);
            assertTrue(Game.waitFor(() -> Game.top() instanceof PopupBox, 5000));
            assertSame(GameCanvas.nextScene, GameCanvas.currentScene);
            finishScript();
        }
    }

    /** Presses a direction and waits until the leader stands on the tile. */
    private static void walk(int key, int x, int y) {
        Game.press(key);
        Hero leader = GameCanvas.party[0];
        // The leader's position is in pixels, so the tile is shifted by 4; pending must also be
        // non-zero.
        assertTrue("at " + x + "," + y, Game.waitFor(() -> leader.pending != 0 && leader.x == x << 4 && leader.y == y << 4, 3000));
    }

    /** Puts the party on a tile, facing a direction. */
    private static void place(int x, int y, int dir) {
        for (int i = 0; i < GameCanvas.party.length; i++) {
            GameCanvas.party[i].x = x << 4;
            GameCanvas.party[i].y = y << 4;
            // move with false is called on each member to set the facing dir; the sleep gives the
            // running game a moment before the next key.
            GameCanvas.party[i].move(dir, false);
        }
        Game.sleep(100);
    }

    /** Talks to what is in front and answers every box with 5 until the script ends. */
    private static void talkThrough() {
        Game.press(53);
        assertTrue(Game.waitFor(() -> GameCanvas.currentScene != null, 5000));
        finishScript();
    }

    private static void finishScript() {
        // The condition itself presses 5 on each box in phase 2, so this one wait drives the
        // script forward until no scene runs and the map is on top again.
        assertTrue(Game.waitFor(() -> {
            if (Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2) {
                Game.press(53);
            }
            return GameCanvas.currentScene == null && Game.top() == GameCanvas.mapScreen;
        }, 20000));
    }

    private static String selected() {
        return Game.top() instanceof PopupBox ? ((PopupBox) Game.top()).getSelectedText() : null;
    }

    private static void toCave() {
        // From (10,2) facing -y, pressing 2 steps onto the cave exit; the cave, id 34, is entered
        // at (8,11).
        place(10, 2, 3);
        Game.press(50);
        assertTrue(Game.waitFor(() -> GameCanvas.mapScreen != null && GameCanvas.mapScreen.id == 34
                && Game.top() == GameCanvas.mapScreen, 15000));
        assertEquals(8, GameCanvas.party[0].getX());
        assertEquals(11, GameCanvas.party[0].getY());
    }
}
