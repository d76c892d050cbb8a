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
        int top = y;
        int left = x;
        Graphics canvas = g;
        g.setColor(6373665);
        // drawLine includes both end points, so each line covers width + 1 pixels.
        canvas.drawLine(left, top, left + lineWidth, top);
        canvas.setColor(5583390);
        canvas.drawLine(left, top + 1, left + lineWidth, top + 1);
        canvas.setColor(7692354);
        canvas.drawLine(left, top + 2, left + lineWidth, top + 2);
        canvas.setColor(5916203);
        canvas.drawLine(left, top + 3, left + lineWidth, top + 3);
    }
}
