package app.util;

import javax.microedition.lcdui.Graphics;

/**
 * Decorative drawing: colour gradients and outlined labels.
 */
public final class Painter {
    private Painter() {
    }

    /** Fills the box with a vertical gradient from fromColor at the top to toColor at the bottom. */
    public static void drawGradient(Graphics g, int fromColor, int toColor, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++) {
            int r = mix(fromColor >> 16, toColor >> 16, row, h);
            int gr = mix(fromColor >> 8, toColor >> 8, row, h);
            int b = mix(fromColor, toColor, row, h);
            g.setColor(r << 16 | gr << 8 | b);
            g.drawLine(x, y + row, x + w - 1, y + row);
        }
    }

    private static int mix(int from, int to, int step, int steps) {
        from &= 0xff;
        to &= 0xff;
        return from + (to - from) * step / Math.max(1, steps - 1);
    }

    /**
     * Style 0 draws the text white with a black outline at the four one-pixel offsets.
     */
    public static void drawLabel(Graphics g, int style, String text, int x, int y, int anchor) {
        g.setColor(0);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }
}
