/*
 * Displays text wrapped by Util.wrapText to the element's width, showing height / Util.lineHeight
 * lines from scrollOffset, with a scroll bar in the right 6 pixels when there are more lines than
 * fit. setText wraps at the current width and resets scrolling to the top.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

import app.util.Util;

public final class ScrollText extends Element {
    private int scrollOffset = 0;
    private String[] lines = null;

    public ScrollText() {
        super(1);
    }

    public final void setText(String text) {
        // Null text keeps the previous lines and offset.
        if (text == null) {
            return;
        }

        this.lines = Util.wrapText(text, Util.font, this.width);
        this.scrollOffset = 0;
    }

    public final void scrollUp() {
        if (this.scrollOffset > 0) {
            --this.scrollOffset;
        }

    }

    public final void scrollDown() {
        if (this.lines == null) {
            return;
        }

        int visibleLines = this.height / Util.lineHeight;
        // Stops when the last line is in view: 20 lines with 5 visible allow offsets 0 through 15.
        if (this.scrollOffset + visibleLines < this.lines.length) {
            ++this.scrollOffset;
        }

    }

    public final void draw(Graphics g, int drawX, int drawY) {
        if (this.lines == null) {
            return;
        } else {
            int visibleLines;
            if ((visibleLines = this.height / Util.lineHeight) == 0) {
                return;
            } else {
                int scrollable = visibleLines < this.lines.length ? 1 : 0;

                int lineIndex;
                // The loop also stops early when fewer lines remain than rows.
                for (int row = 0; row < visibleLines && (lineIndex = row + this.scrollOffset) < this.lines.length; ++row) {
                    int lineY = drawY + row * Util.lineHeight;
                    g.setColor(11971479);
                    g.drawString(this.lines[lineIndex], drawX, lineY, 20);
                }

                if (scrollable != 0) {
                    Util.drawScrollBar(g, this.lines.length, this.scrollOffset, visibleLines, drawX + this.width - 6, drawY, this.height);
                }

                return;
            }
        }
    }
}
