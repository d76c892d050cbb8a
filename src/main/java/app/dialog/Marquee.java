/*
 * Scrolls wrapped white text vertically inside a clipped box. offset moves the text up one pixel
 * per advance or four per skipForward, or down four per skipBack, and wraps around once the whole
 * text has left the box; the wrap bounds come from the lineCount that setText computes.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

import app.util.Util;

public final class Marquee extends Element {
    public static int stripHeight = 40;
    private int offset = 0;
    private String text = null;
    private int lineCount = 0;

    public Marquee() {
        super(3);
    }

    public final void setText(String text) {
        this.text = text;
        // lineCount holds the line count from Util.countLines at the current width, so set width
        // first.
        this.lineCount = Util.countLines(text, this.width);
    }

    public final void draw(Graphics g, int drawX, int drawY) {
        if (this.text == null) {
            return;
        }

        // The clip is saved and restored so the narrowed clip does not carry over to later
        // drawing.
        int[] savedClip = Util.getClip(g);
        g.clipRect(drawX, drawY, this.width, this.height);
        Util.drawWrapped(g, this.text, this.width, drawX, drawY + this.offset, 16777215);
        Util.setClip(g, savedClip);
    }

    public final void skipForward() {
        if (this.text == null) {
            return;
        }

        this.offset -= 4;
        // Once the text is fully above the top, e.g. past -36 for 3 lines of 12 pixels, it
        // restarts just below the box at offset height.
        if (this.offset < -Util.lineHeight * this.lineCount) {
            this.offset = this.height;
        }

    }

    public final void advance() {
        if (this.text == null) {
            return;
        }

        --this.offset;
        if (this.offset < -Util.lineHeight * this.lineCount) {
            this.offset = this.height;
        }

    }

    public final void skipBack() {
        if (this.text == null) {
            return;
        }

        this.offset += 4;
        // Going past the bottom wraps to the fully hidden top position, the reverse of the forward
        // wrap.
        if (this.offset > this.height + Util.lineHeight * this.lineCount) {
            this.offset = -Util.lineHeight * this.lineCount;
        }

    }

    public final void rewind() {
        this.offset = 0;
    }
}
