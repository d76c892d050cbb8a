/*
 * A page that owns a list of Elements and draws each one at its own offset; subclasses build their
 * children in layout, react to keys and update each frame. paint draws every child, then
 * GameCanvas.mapImage with anchor 40, BOTTOM|RIGHT, at the screen size.
 */
package app.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.state.GameCanvas;

public abstract class Widget {
    private Vector children = new Vector();
    /**
     * Set by Panel.addItem.
     */
    protected Panel parent = null;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public String title = null;

    public abstract void handleKey(int pressedKey, int heldKey);

    public abstract void update();

    protected abstract void layout();

    public Widget(String title) {
        this.title = title;
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < this.children.size(); ++i) {
            Element el;
            (el = (Element) this.children.elementAt(i)).draw(g, offsetX + el.x, offsetY + el.y);
        }

        g.drawImage(GameCanvas.mapImage, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight, 40);
    }

    public final void add(Element element) {
        // Null elements are dropped.
        if (element != null) {
            this.children.addElement(element);
        }
    }

    protected final void addDivider(int y) {
        Element divider;
        (divider = new Divider()).x = 0;
        divider.y = y;
        // Takes the widget's current width, so the divider spans the page only if width is set
        // before this call.
        divider.width = this.width;
        this.add(divider);
    }
}
