/*
 * Shows two parallel columns of strings in rows of Util.lineHeight, the left column left-aligned
 * and the right one right-aligned, scrolled one row at a time, with a scroll bar when rows
 * outnumber the visible ones. addRow keeps both vectors the same length, and draw shows nothing if
 * they are empty or ever differ.
 */
package app.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.util.Util;

public final class DualList extends Element {
    private Vector leftItems = null;
    private Vector rightItems = null;
    private int scrollOffset = 0;

    public DualList() {
        super(1);
        this.leftItems = new Vector();
        this.rightItems = new Vector();
    }

    public final void scrollUp() {
        if (this.scrollOffset > 0) {
            --this.scrollOffset;
        }

    }

    public final void scrollDown() {
        int visibleRows = this.height / Util.lineHeight;
        // Stops once the last row is in view: with 10 rows and 4 visible, the offset tops out at
        // 6.
        if (this.scrollOffset + visibleRows < this.leftItems.size()) {
            ++this.scrollOffset;
        }

    }

    public final void draw(Graphics g, int drawX, int drawY) {
        if (this.leftItems.size() != 0 && this.leftItems.size() == this.rightItems.size()) {
            int visibleRows;
            if ((visibleRows = this.height / Util.lineHeight) == 0) {
                return;
            } else {
                // Visible rows come from integer division, so a height of 3.5 lines gives 3 rows,
                // and the bar appears only when rows exceed them.
                int scrollable = visibleRows < this.leftItems.size() ? 1 : 0;

                for (int row = 0; row < visibleRows; ++row) {
                    int rowY = drawY + row * Util.lineHeight;
                    g.setColor(11971479);
                    int itemIndex;
                    if ((itemIndex = row + this.scrollOffset) >= 0 && itemIndex < this.leftItems.size()) {
                        // Anchor 20 is TOP|LEFT; the right column below uses 24, TOP|RIGHT, so its
                        // text ends at the column's right edge.
                        g.drawString((String) this.leftItems.elementAt(itemIndex), drawX, rowY, 20);
                    }

                    // right column leaves room for the scroll bar when one is shown
                    if (itemIndex >= 0 && itemIndex < this.rightItems.size()) {
                        g.drawString((String) this.rightItems.elementAt(itemIndex), drawX + this.width - (scrollable != 0 ? 6 : 0), rowY, 24);
                    }
                }

                if (scrollable != 0) {
                    Util.drawScrollBar(g, this.leftItems.size(), this.scrollOffset, visibleRows, drawX + this.width - 6, drawY, this.height);
                }

            }
        }
    }

    public final void addRow(String left, String right) {
        this.leftItems.addElement(left);
        // A null right value becomes an empty string, keeping both columns the same length.
        this.rightItems.addElement(right == null ? "" : right);
    }
}
