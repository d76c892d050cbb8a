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

    public static void start() {
        start("main.MainMIDlet");
    }

    /** Starts the MIDlet of that class, answers the music question and waits for the title. */
    public static synchronized void start(final String midlet) {
        if (!started.isEmpty()) {
            return;
        }
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory",
                        midlet});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + 60000;
        while (!(scene() instanceof TitleScene) && System.currentTimeMillis() < end) {
            Object s = scene() == null ? (Object) current() : scene();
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
     * Back to the title menu from wherever the game is: open dialogs are left with the back key (or
     * 5 when that does not close them), other screens are left for the title as "返回主菜单" does.
     */
    public static void title() {
        start();
        for (int i = 0; i < 40 && !(scene() instanceof TitleScene && top() instanceof PopupBox
                && ((PopupBox) top()).phase == 2 && ((PopupBox) top()).getSelectedText() != null); i++) {
            Entity t = top();
            if (scene() instanceof TitleScene) {
                sleep(200);
            } else if (t instanceof app.dialog.Scene && !(t instanceof app.screens.CircularMenu)) {
                press(-7);
                if (top() == t) {
                    press(53);
                }
            } else {
                GameCanvas.instance.scene.setNext(new TitleScene());
                sleep(500);
            }
        }
    }

    /** A new game chosen on the title, with the map's start message closed. */
    public static void newGame() {
        title();
        press(53);
        for (int i = 0; i < 40 && !(app.state.GameCanvas.mapScreen != null && top() == app.state.GameCanvas.mapScreen
                && app.state.GameCanvas.currentScene == null); i++) {
            if (top() instanceof PopupBox) {
                press(53);
            }
            sleep(200);
        }
    }

    /** Stops a wandering map entry on the tile, once a step it had begun is over. */
    public static void pin(int id, int x, int y) {
        app.state.MapEntry e = app.state.GameCanvas.mapScreen.findEntry((short) id);
        e.setMoveMode((byte) 0);
        sleep(300);
        e.x = x << 4;
        e.y = y << 4;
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

    /** The screen as the player sees it now, as RGB pixels. */
    public static int[] screen() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        scene().paint(image.getGraphics());
        int[] rgb = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        image.getRGB(rgb, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return rgb;
    }

    /**
     * What the phone's display shows. It only looks: Display.getDisplay would make the MIDlet a
     * second display when asked before the MIDlet made its own.
     */
    public static javax.microedition.lcdui.Displayable current() {
        javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        org.microemu.MIDletAccess access = midlet == null ? null : org.microemu.MIDletBridge.getMIDletAccess(midlet);
        org.microemu.DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    public static Scene scene() {
        return GameCanvas.instance == null ? null : GameCanvas.instance.scene;
    }

    /** The top page, or null when none is open. */
    public static Entity top() {
        return Scene.getPages().isEmpty() ? null : (Entity) Scene.getPages().peek();
    }

    /** Presses a key, holds it until the game has taken it and two more frames, then releases it. */
    public static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        for (int i = 0; i < 100 && ((Integer) field(GameCanvas.instance, "pressedKey")).intValue() != 0; i++) {
            sleep(20);
        }
        sleep(70);
        GameCanvas.instance.keyReleased(key);
        sleep(100);
    }

    /** A field of o, private or inherited, read by reflection. */
    public static Object field(Object o, String name) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
