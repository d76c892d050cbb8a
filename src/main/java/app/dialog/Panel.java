/*
 * A Scene that holds Widget pages and opens at fixed bounds: start, target and current bounds are
 * all set to the same values. The -7 key closes with result 2, confirm closes with result 1, and
 * every other key goes to the subclass's handleAction.
 */
package app.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.util.Util;

public abstract class Panel extends Scene {
    protected Vector items;

    public abstract void handleAction(int pressedKey, int heldKey);

    public void handleKey(int pressedKey, int heldKey) {
        // key code -7 closes the panel with result 2
        if (pressedKey == -7) {
            // kill only starts the closing phase; the result set next is what run returns once the
            // scene finishes.
            this.kill();
            this.setResult(2);
        } else {
            this.handleAction(pressedKey, heldKey);
        }
    }

    public Panel(int x, int y, int width, int height) {
        super((byte) 7);
        this.items = new Vector();
        this.targetX = x;
        this.startX = x;
        this.x = x;
        this.targetY = y;
        this.startY = y;
        this.y = y;
        this.targetWidth = width;
        this.startWidth = width;
        this.width = width;
        this.targetHeight = height;
        this.startHeight = height;
        this.height = height;
    }

    public void addItem(Widget page) {
        if (page == null) {
            return;
        }

        this.items.addElement(page);
        // The back-link lets the page reach its panel through parent.
        page.parent = this;
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        Util.drawBorder(g, app.screens.TabBar.borderColors, x, y, width, height);
    }

    public final void confirm(int key) {
        this.kill();
        this.setResult(1);
    }

    public void paint(Graphics g, int drawX, int drawY) {
        if (this.items.size() == 0) {
            return;
        }

        for (int index = 0; index < this.items.size(); ++index) {
            Widget page;
            (page = (Widget) this.items.elementAt(index)).paint(g, drawX + page.x, drawY + page.y);
        }

    }
}
