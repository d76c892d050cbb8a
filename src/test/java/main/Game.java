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
