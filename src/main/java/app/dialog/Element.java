/*
 * Base for pieces that a Widget positions by x and y and draws with draw; the constructor ignores
 * kind.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public abstract void draw(Graphics g, int drawX, int drawY);

    public Element(int kind) {
    }
}
