/*
 * Draws a horizontal rule four pixels tall as four stacked one-pixel lines, each in its own color,
 * across the element's width.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

public final class Divider extends Element {
    public Divider() {
        super(5);
        // Height 4 matches the four lines that draw paints from drawY to drawY + 3.
        this.height = 4;
    }

    public final void draw(Graphics g, int drawX, int drawY) {
        int lineWidth = this.width;
        g.setColor(6373665);
        g.drawLine(drawX, drawY, drawX + lineWidth, drawY);
        g.setColor(5583390);
        g.drawLine(drawX, drawY + 1, drawX + lineWidth, drawY + 1);
        g.setColor(7692354);
        g.drawLine(drawX, drawY + 2, drawX + lineWidth, drawY + 2);
        g.setColor(5916203);
        g.drawLine(drawX, drawY + 3, drawX + lineWidth, drawY + 3);
    }
}
