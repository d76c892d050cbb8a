/*
 * Pauses the MIDlet while the leader walks and checks that movement stops, a prompt on black is
 * painted, and a key clears it so the next key walks again. The canvas is painted into an
 * offscreen image to read the top-left pixel.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.state.Hero;

/** The host pauses the MIDlet and a key resumes it. */
public class PauseTest {
    @Test
    public void pausingStopsTheGameAndShowsThePromptUntilAKey() {
        Game.newGame();
        Hero leader = app.state.GameCanvas.party[0];
        int startY = leader.y;
        // 56 is the MIDP code of key 8, which moves the leader down.
        GameCanvas.instance.keyPressed(56);
        assertTrue(Game.waitFor(() -> leader.y > startY, 3000));
        MainMIDlet.instance.pauseApp();
        int y = leader.y;
        Game.sleep(600);
        assertEquals("the walk stopped", y, leader.y);
        GameCanvas.instance.keyReleased(56);
        // An opaque black top-left pixel shows the pause prompt is up.
        assertEquals("the prompt on black", 0xff000000, topLeftPixel());
        Game.press(53);
        assertTrue(Game.waitFor(() -> topLeftPixel() != 0xff000000, 3000));
        Game.press(56);
        assertTrue("the game runs again", Game.waitFor(() -> leader.y > y && leader.pending != 0, 3000));
    }

    private static int topLeftPixel() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.instance.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}
