package app.dialog;

import javax.microedition.lcdui.Graphics;

/**
 * Modal frame around a single page. Every key except -7, which closes it with 2, goes to the page.
 */
public final class Panel2 extends Panel {
    public Panel2(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /** Sizes the page to the inside of the frame and lays it out. */
    public void setContent(Widget page) {
        addItem(page);
        page.x = 4;
        page.y = 4;
        page.width = width - 8;
        page.height = height - 8;
        page.layout();
    }

    public void handleAction(int pressedKey, int heldKey) {
        if (items.size() > 0) {
            ((Widget) items.elementAt(0)).handleKey(pressedKey, heldKey);
        }
    }

    protected void step() {
        if (items.size() > 0) {
            ((Widget) items.elementAt(0)).update();
        }
    }

    public void paint(Graphics g, int drawX, int drawY) {
        g.setColor(1315372);
        g.fillRect(drawX, drawY, width, height);
        drawFrame(g, drawX, drawY, width, height);
        super.paint(g, drawX, drawY);
    }
}
