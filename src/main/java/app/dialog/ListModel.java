package app.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.util.Util;

/**
 * Two-column list with one selected row. Left strings are anchored left and right strings right;
 * the list scrolls to keep the selected row in view.
 */
public final class ListModel extends Element {
    private Vector leftItems = new Vector();
    private Vector rightItems = new Vector();
    private int selected = 0;
    private int top = 0;

    public ListModel() {
        super(2);
    }

    /** A null right value is stored as "". */
    public void addRow(String left, String right) {
        leftItems.addElement(left);
        rightItems.addElement(right == null ? "" : right);
    }

    public void setRow(int row, String left, String right) {
        leftItems.setElementAt(left, row);
        rightItems.setElementAt(right == null ? "" : right, row);
    }

    /** Removes the row; the selection stays on the same place, or the last row. */
    public void removeItem(int row) {
        leftItems.removeElementAt(row);
        rightItems.removeElementAt(row);
        if (selected >= leftItems.size() && selected > 0) {
            selected = leftItems.size() - 1;
        }
        scrollToSelection();
    }

    /** Selects the row above, from the first row the last. */
    public void moveUp() {
        if (leftItems.size() > 0) {
            selected = (selected - 1 + leftItems.size()) % leftItems.size();
            scrollToSelection();
        }
    }

    public void moveDown() {
        if (leftItems.size() > 0) {
            selected = (selected + 1) % leftItems.size();
            scrollToSelection();
        }
    }

    /** -1 for an empty list. */
    public int getSelectedIndex() {
        return leftItems.isEmpty() ? -1 : selected;
    }

    private void scrollToSelection() {
        int rows = Math.max(1, height / Util.lineHeight);
        if (selected < top) {
            top = selected;
        } else if (selected >= top + rows) {
            top = selected - rows + 1;
        }
        top = Math.max(0, Math.min(top, leftItems.size() - rows));
    }

    public void draw(Graphics g, int drawX, int drawY) {
        int rows = height / Util.lineHeight;
        int count = leftItems.size();
        boolean scrollable = rows < count;
        int right = drawX + width - (scrollable ? 6 : 0);
        for (int row = 0; row < rows && top + row < count; row++) {
            int i = top + row;
            int rowY = drawY + row * Util.lineHeight;
            if (i == selected) {
                g.setColor(5851198);
                g.fillRect(drawX, rowY, right - drawX, Util.lineHeight);
                g.setColor(16776624);
            } else {
                g.setColor(11971479);
            }
            g.drawString((String) leftItems.elementAt(i), drawX + 2, rowY, Graphics.TOP | Graphics.LEFT);
            g.drawString((String) rightItems.elementAt(i), right - 2, rowY, Graphics.TOP | Graphics.RIGHT);
        }
        if (scrollable) {
            Util.drawScrollBar(g, count, top, rows, drawX + width - 6, drawY, height);
        }
    }
}
