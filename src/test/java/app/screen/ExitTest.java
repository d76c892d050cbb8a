/*
 * Opens the title, checks that some thread is inside GameCanvas.run, moves four entries down to
 * exit and confirms, then waits up to five seconds for no thread to be in it.
 */
package app.screen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.Game;

/** The title's exit, in a game of its own since it ends the game. */
public class ExitTest {
    @Test
    public void exitEndsTheGameLoop() {
        Game.title();
        assertTrue(gameLoopRuns());
        for (int i = 0; i < 4; i++) {
            Game.press(56);
        }
        Game.press(53);
        assertTrue(Game.waitFor(() -> !gameLoopRuns(), 5000));
    }

    private static boolean gameLoopRuns() {
        // Scans every live thread's stack for a main.GameCanvas.run frame, which stays there only
        // while the game loop turns.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("main.GameCanvas") && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
