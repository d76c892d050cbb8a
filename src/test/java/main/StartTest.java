/*
 * Starts the game once and checks the order of screens it passed through, recorded in
 * Game.started, and the state it left on reaching the title scene: the music question was asked,
 * flag 0 is on, four entries are loaded and images are in place.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.screen.LogoScreen;
import app.screen.ResourceLoadScreen;
import app.screen.TitleScene;
import app.state.GameCanvas;

public class StartTest {
    @Test
    public void theStartShowsLogosLoadsAsksForMusicAndReachesTheTitle() {
        Game.start();
        assertEquals("the splash", GameCanvas.class, Game.started.elementAt(0));
        assertEquals(LogoScreen.class, Game.started.elementAt(1));
        assertTrue(Game.started.indexOf(ResourceLoadScreen.class) > 0);
        assertEquals(TitleScene.class, Game.started.lastElement());
        assertTrue(Game.musicAsked);
        assertFalse("the splash ran to its end", GameCanvas.checkFailed0() || GameCanvas.checkFailed1()
                || GameCanvas.checkFailed2());
        assertTrue(GameCanvas.flags[0]);
        assertEquals(4, GameCanvas.entries.length);
        // The digit image's width must be a multiple of 10.
        assertTrue(GameCanvas.digitImage.getWidth() % 10 == 0 && GameCanvas.npcImage != null);
    }
}
