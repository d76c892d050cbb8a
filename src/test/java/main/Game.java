package main;

import java.util.Vector;

import app.dialog.Entity;
import app.dialog.PopupBox;
import app.screen.ResourceLoadScreen;
import app.screen.Scene;
import app.screen.TitleScene;

/**
 * Runs the game in MicroEmulator without a display, from the MIDlet's own start, and presses keys
 * as a player does. One game serves every test of the run.
 */
public final class Game {
    /** Screens seen during the start, in order. */
    public static final Vector started = new Vector();
    public static boolean musicAsked = false;

    private Game() {
    }

    public static synchronized void start() {
        if (!started.isEmpty()) {
            return;
        }
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory",
                        "main.MainMIDlet"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + 60000;
        while (!(scene() instanceof TitleScene) && System.currentTimeMillis() < end) {
            Object s = scene();
            if (s != null && (started.isEmpty() || started.lastElement() != s.getClass())) {
                started.addElement(s.getClass());
            }
            if (s instanceof ResourceLoadScreen && top() instanceof PopupBox) {
                musicAsked = true;
                press(53);
            }
            sleep(50);
        }
        started.addElement(scene() == null ? Object.class : scene().getClass());
    }

    /**
     * A new game from the title, wherever the game was: open dialogs are left with the back key (or
     * 5 when that does not close them), other screens are left for the title as "返回主菜单" does,
     * and the map's start message is closed.
     */
    public static void newGame() {
        start();
        for (int i = 0; i < 40 && !(scene() instanceof TitleScene && top() instanceof PopupBox); i++) {
            Entity t = top();
            if (scene() instanceof TitleScene) {
                sleep(200);
            } else if (t instanceof app.dialog.Scene && !(t instanceof app.screens.CircularMenu)) {
                press(-7);
                if (top() == t) {
                    press(53);
                }
            } else {
                GameCanvas.instance.scene.setParent(new TitleScene());
                sleep(500);
            }
        }
        press(53);
        for (int i = 0; i < 40 && !(app.state.GameCanvas.engine != null && top() == app.state.GameCanvas.engine
                && app.state.GameCanvas.currentScene == null); i++) {
            if (top() instanceof PopupBox) {
                press(53);
            }
            sleep(200);
        }
    }

    /** Waits until the condition holds, at most ms milliseconds; returns whether it held. */
    public static boolean waitFor(Condition condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(50);
        }
        return true;
    }

    public interface Condition {
        boolean holds();
    }

    public static Scene scene() {
        return GameCanvas.instance == null ? null : GameCanvas.instance.scene;
    }

    /** The top page, or null when none is open. */
    public static Entity top() {
        return Scene.getPages().isEmpty() ? null : (Entity) Scene.getPages().peek();
    }

    /** Presses and releases a key, then leaves the game a few frames to take it. */
    public static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        sleep(100);
        GameCanvas.instance.keyReleased(key);
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
