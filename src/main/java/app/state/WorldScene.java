/*
 * Paints a fixed battle image in one of two ways: through a clip rectangle of an image, or as a
 * decimal value built from a digit strip. The factories fix the position and clip, and paint picks
 * the path.
 */
package app.state;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.util.Util;

/**
 * A still battle sprite: part of an image, or a number drawn from a strip of ten digit glyphs.
 * x and y are its top-left corner.
 */
public final class WorldScene extends Actor {
    private Image image;
    private int clipX;
    private int clipY;
    /**
     * At -1, paint draws the image region; at 0 or more, it draws this value as digits.
     */
    private int number = -1;

    private WorldScene(Image image, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        super((byte) 0);
        this.image = image;
        this.x = x;
        this.y = y;
        this.clipX = clipX;
        this.clipY = clipY;
        // The clip size doubles as the sprite's size, and paint uses it as the region's width and
        // height.
        width = clipW;
        height = clipH;
    }

    public static WorldScene create(Image image, int x, int y) {
        return new WorldScene(image, x, y, 0, 0, image.getWidth(), image.getHeight());
    }

    public static WorldScene createClippedActor(Image image, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        return new WorldScene(image, x, y, clipX, clipY, clipW, clipH);
    }

    public static WorldScene createNumber(int value, int x, int y, Image digits) {
        // Width and height become the whole strip; drawNumber works out each glyph's width from
        // the strip.
        WorldScene w = create(digits, x, y);
        w.number = value;
        return w;
    }

    public void paint(Graphics g, int drawX, int drawY) {
        if (!visible) {
            return;
        }
        if (number >= 0) {
            Util.drawNumber(g, image, number, drawX, drawY);
        } else {
            Util.drawRegion(g, image, clipX, clipY, width, height, 0, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
