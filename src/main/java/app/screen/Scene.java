package app.screen;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.dialog.Entity;
import app.state.Actor;

/**
 * Base of the screens that main.GameCanvas runs one at a time. A screen asks to be replaced by
 * setting its next. All screens share one stack of pages (dialogs and the map), and each screen
 * has overlay sprites drawn in screen coordinates above the bottom page.
 */
public abstract class Scene {
    private static Stack pages = new Stack();
    public byte type;
    /** The screen to switch to; main.GameCanvas switches as soon as it is set. */
    public Scene next = null;
    /** While true, screens that load show the progress bar instead of their pages. */
    public boolean loading = false;
    /** Loading progress, 0 to 100. */
    public int progress = 0;
    private Vector overlays = new Vector();

    protected Scene(byte type) {
        this.type = type;
    }

    public abstract void paint(Graphics g);

    /** Called once when the screen becomes current. */
    public abstract void load();

    /** Called every frame, with key 0 when nothing was pressed. */
    public abstract void onKey(int pressedKey, int heldKey);

    public abstract void onPageChosen(Entity page);

    public abstract void onPageClosed(Entity page);

    public Scene getNext() {
        return next;
    }

    public void setNext(Scene next) {
        this.next = next;
    }

    /** Called when the screen is left. */
    public void clearPages() {
        pages.removeAllElements();
    }

    public static void pushPage(Entity page) {
        pages.push(page);
    }

    public static void removePage(Entity page) {
        pages.removeElement(page);
    }

    public static Stack getPages() {
        return pages;
    }

    /** Draws the bottom page, then the overlays, then the other pages in stack order. */
    public void paintPages(Graphics g) {
        Entity[] list = new Entity[pages.size()];
        pages.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            list[i].paint(g, list[i].x, list[i].y);
            if (i == 0) {
                paintOverlays(g);
            }
        }
        if (list.length == 0) {
            paintOverlays(g);
        }
    }

    private void paintOverlays(Graphics g) {
        for (int i = 0; i < overlays.size(); i++) {
            Actor a = (Actor) overlays.elementAt(i);
            a.paint(g, a.x, a.y);
        }
    }

    /** Ticks every page and every overlay once. */
    public void updateAll() {
        Entity[] list = new Entity[pages.size()];
        pages.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            list[i].tick();
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            ((Actor) overlays.elementAt(i)).tick();
        }
    }

    /** Clears the screen to the dark background colour. */
    public void fillBackground(Graphics g) {
        g.setColor(1315372);
        g.fillRect(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
    }

    /** Draws the loading bar filled to percent. */
    public static void drawProgressBar(Graphics g, int percent) {
        int w = main.GameCanvas.screenWidth - 40;
        int y = main.GameCanvas.screenHeight * 3 / 4;
        g.setColor(0xffffff);
        g.drawRect(20, y, w, 8);
        g.fillRect(22, y + 2, (w - 3) * percent / 100, 5);
    }

    public void setProgress(int percent) {
        progress = percent;
    }

    public void addProgress(int percent) {
        progress += percent;
    }

    public Vector getOverlays() {
        return overlays;
    }

    public void add(Actor sprite) {
        overlays.addElement(sprite);
    }

    public void remove(Actor sprite) {
        overlays.removeElement(sprite);
    }
}
