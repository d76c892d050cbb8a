/*
 * Checks the start-up order through the advertising page: the ad must be the first page started,
 * stay on screen until a key is pressed, and then hand over to the logo and finally the title
 * scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.screen.LogoScreen;
import app.screen.TitleScene;
import main.Game;

/** The start through the advertising wrapper. */
public class AdWrapperTest {
    @Test
    public void theAdComesFirstAndLeavingItStartsTheGame() throws Exception {
        // Start-up runs on its own thread so the test can press 5 on the ad while it waits; join
        // then gives it 60 s to finish.
        Thread start = new Thread(new Runnable() {
            public void run() {
                Game.start("ExtendTorpedoMidlet");
            }
        });
        start.start();
        assertTrue(Game.waitFor(() -> Game.current() instanceof AdvertTorpedoLi, 20000));
        AdvertTorpedoLi ad = (AdvertTorpedoLi) Game.current();
        Game.sleep(1000);
        assertSame("the ad stays until a key", ad, Game.current());
        ad.keyPressed(53);
        start.join(60000);
        assertEquals(AdvertTorpedoLi.class, Game.started.elementAt(0));
        assertTrue(Game.started.contains(LogoScreen.class));
        assertEquals(TitleScene.class, Game.started.lastElement());
    }
}
