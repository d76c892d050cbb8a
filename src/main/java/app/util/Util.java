package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.state.GameCanvas;

/**
 * Shared helpers: the game font, text wrapping, drawing, easing, random numbers, byte
 * conversions, stream closing and the save record.
 */
public final class Util {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Pixel height of one text row; set with the font, before PopupBox is initialised. */
    public static int lineHeight = font.getHeight();
    private static Random rand = new Random();
    /** sin of 0..90 degrees scaled by 1024. */
    private static final short[] SINES = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265,
            282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602,
            616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859,
            868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002,
            1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};

    private Util() {
    }

    /**
     * Splits text into lines no wider than width pixels; a '\n' always starts a new line. The
     * colour markers '{' and '}' take no width.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = c == '{' || c == '}' ? 0 : font.charWidth(c);
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static int countLines(String text, int width) {
        return wrapText(text, font, width).length;
    }

    /** Draws the wrapped text; "@1" starts a green run (a gain), "@0" a red one (a loss), and '#' ends it. */
    public static void drawWrapped(Graphics g, String text, int width, int x, int y, int color) {
        String[] lines = wrapText(text, font, width);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            int cx = x;
            for (int j = 0; j < lines[i].length(); j++) {
                char c = lines[i].charAt(j);
                if (c == '@' && j + 1 < lines[i].length()) {
                    g.setColor(lines[i].charAt(++j) == '1' ? 0x40ff40 : 0xff4040);
                } else if (c == '#') {
                    g.setColor(color);
                } else {
                    g.drawChar(c, cx, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
                    cx += font.charWidth(c);
                }
            }
        }
    }

    /** The current clip as {x, y, width, height}, for setClip. */
    public static int[] getClip(Graphics g) {
        return new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
    }

    public static void setClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Graphics.drawRegion with a Sprite.TRANS_* transform. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y,
            int anchor) {
        if (img != null) {
            g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
        }
    }

    /** Draws value in decimal from a strip of ten digit glyphs, left edge at x. */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y) {
        String text = String.valueOf(Math.abs(value));
        int w = digits.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            g.drawRegion(digits, (text.charAt(i) - '0') * w, 0, w, digits.getHeight(), 0, x + i * w, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A gauge width * percent / 100 long, one pixel row per colour. */
    public static void drawBar(Graphics g, int width, int x, int y, int percent, int[] rowColors) {
        int filled = width * Math.max(0, Math.min(100, percent)) / 100;
        for (int i = 0; i < rowColors.length; i++) {
            g.setColor(rowColors[i]);
            g.drawLine(x, y + i, x + filled - 1, y + i);
        }
    }

    /** Nested one-pixel rectangles, the first colour outermost. */
    public static void drawBorder(Graphics g, int[] colors, int x, int y, int w, int h) {
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    /** A vertical scroll bar 6 pixels wide whose thumb shows the visible share of total. */
    public static void drawScrollBar(Graphics g, int total, int first, int visible, int x, int y, int h) {
        g.setColor(0x333333);
        g.fillRect(x, y, 6, h);
        g.setColor(0xcccccc);
        g.fillRect(x + 1, y + h * first / total, 4, Math.max(2, h * visible / total));
    }

    /** The same bar with the arrow image drawn at both ends, outside y..y+h. */
    public static void drawScrollBar(Graphics g, Image img, int total, int first, int visible, int x, int y, int h) {
        drawScrollBar(g, total, first, visible, x, y, h);
        g.drawImage(img, x + 3, y, Graphics.BOTTOM | Graphics.HCENTER);
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 1, x + 3, y + h, Graphics.TOP | Graphics.HCENTER);
    }

    /** Moves current half way toward target, at least one step, and lands on it exactly. */
    public static int approach(int current, int target) {
        int step = (target - current) / 2;
        if (step == 0) {
            return target;
        }
        return current + step;
    }

    public static int[] approach(int x, int y, int tx, int ty) {
        return new int[]{approach(x, tx), approach(y, ty)};
    }

    /** Moves current by at most step toward target. */
    public static int stepToward(int current, int target, int step) {
        if (Math.abs(target - current) <= step) {
            return target;
        }
        return current + (target > current ? step : -step);
    }

    /** Sine of a whole-degree angle, any int, scaled by 1024. */
    public static int sin(int degrees) {
        int a = (degrees % 360 + 360) % 360;
        if (a <= 90) {
            return SINES[a];
        } else if (a <= 180) {
            return SINES[180 - a];
        } else if (a <= 270) {
            return -SINES[a - 180];
        }
        return -SINES[360 - a];
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Null when the image is missing or the resources are not open yet. */
    public static Image loadImage(String path) {
        InputStream is = GameCanvas.openResource(GameCanvas.class, path);
        try {
            return is == null ? null : Image.createImage(is);
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    /** Uniform in [0, n). */
    public static int random(int n) {
        return (rand.nextInt() & 0x7fffffff) % n;
    }

    /** A random percentage from -n to n. */
    public static int bonusPercent(int n) {
        return random(2 * n + 1) - n;
    }

    /** base + delta limited to min..max. */
    public static int clamp(int base, int delta, int max, int min) {
        int value = base + delta;
        return value > max ? max : (value < min ? min : value);
    }

    public static short toUnsigned(byte b) {
        return (short) (b & 0xff);
    }

    /** Bag slot from a stored byte: 0xff is the empty slot -1. */
    public static int decodeId(byte b) {
        return b == -1 ? -1 : b & 0xff;
    }

    public static int encodeId(int id) {
        return id < 0 ? 0xff : id & 0xff;
    }

    /** Map, actor and variable numbers are unsigned bytes. */
    public static short toShortId(int v) {
        return (short) (v & 0xff);
    }

    public static byte toByte(int v) {
        return (byte) v;
    }

    /** Index of key in the sorted keys, or a negative number when absent. */
    public static int binarySearch(short[] keys, int key) {
        int low = 0;
        int high = keys == null ? -1 : keys.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (keys[mid] < key) {
                low = mid + 1;
            } else if (keys[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    public static void close(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
        }
    }

    /** The first record of the store, or null when there is none. */
    public static byte[] readRecord(String store) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(rs);
        }
    }

    /** Writes data as the store's first record. */
    public static boolean writeRecord(String store, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(rs);
        }
    }

    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** The save slot's title: the date and time of the save. */
    public static String saveLabel() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + c.get(Calendar.MINUTE);
    }
}
