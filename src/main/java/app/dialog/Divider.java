package app.dialog;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal rule four pixels tall, made of four one-pixel lines in different colours.
 */
public final class Divider extends Element {
    public Divider() {
        super(5);
        this.height = 4;
    }

    public final void draw(Graphics g, int x, int y) {
        int lineWidth = this.width;
        g.setColor(6373665);
        // drawLine includes both end points, so each line covers width + 1 pixels.
        g.drawLine(x, y, x + lineWidth, y);
        g.setColor(5583390);
        g.drawLine(x, y + 1, x + lineWidth, y + 1);
        g.setColor(7692354);
        g.drawLine(x, y + 2, x + lineWidth, y + 2);
        g.setColor(5916203);
        g.drawLine(x, y + 3, x + lineWidth, y + 3);
    }
}
