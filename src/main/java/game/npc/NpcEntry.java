package game.npc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.state.GameCanvas;
import app.util.Util;
import engine.data.Animation;
import engine.data.Frame;

/**
 * A character resource "/<name>.dat": its display name, sprite sheet, animations and dialogues.
 * Layout: name (UTF), cell width and height (shorts), the sheet as PNG bytes (int length first),
 * a byte count of animations, each a next animation (byte, -1 none), a loop flag and a byte count
 * of frames of (cell byte, duration byte in ticks, hit flag), then a byte count of dialogues of
 * (name UTF, text UTF). Loaded resources are shared.
 */
public final class NpcEntry {
    private static Hashtable cache = new Hashtable();
    public String name;
    private Image sheet;
    private int cellWidth;
    private int cellHeight;
    private Animation[] animations;
    private Hashtable dialogues = new Hashtable();

    private NpcEntry() {
    }

    /** The resource, or null when it is missing. */
    public static NpcEntry load(String res) {
        NpcEntry entry = (NpcEntry) cache.get(res);
        if (entry != null) {
            return entry;
        }
        InputStream is = GameCanvas.openResource(GameCanvas.class, "/" + res + ".dat");
        if (is == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        try {
            entry = new NpcEntry();
            entry.name = dis.readUTF();
            entry.cellWidth = dis.readShort();
            entry.cellHeight = dis.readShort();
            byte[] png = new byte[dis.readInt()];
            dis.readFully(png);
            entry.sheet = Image.createImage(png, 0, png.length);
            entry.animations = new Animation[dis.readByte()];
            for (int i = 0; i < entry.animations.length; i++) {
                int next = dis.readByte();
                boolean loop = dis.readBoolean();
                Frame[] frames = new Frame[dis.readByte()];
                for (int j = 0; j < frames.length; j++) {
                    frames[j] = new Frame(dis.readByte(), dis.readByte(), dis.readBoolean());
                }
                entry.animations[i] = new Animation(frames, next, loop);
            }
            int count = dis.readByte();
            for (int i = 0; i < count; i++) {
                entry.dialogues.put(dis.readUTF(), new Dialogue(dis.readUTF()));
            }
            cache.put(res, entry);
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Util.close(dis);
            Util.close(is);
        }
    }

    /** Cell i of the sprite sheet as an image of its own. */
    public Image getFrame(int i) {
        int columns = sheet.getWidth() / cellWidth;
        return Image.createImage(sheet, i % columns * cellWidth, i / columns * cellHeight, cellWidth, cellHeight, 0);
    }

    public Dialogue findDialogue(String name) {
        return (Dialogue) dialogues.get(name);
    }

    /** Animation i started at the given frame, or null when the resource has no such animation. */
    Animation startAnimation(int i, int frame) {
        return i < 0 || i >= animations.length ? null : animations[i].start(frame);
    }

    /** Draws a cell with its bottom centre at x, y. */
    void drawCell(Graphics g, int cell, int x, int y) {
        int columns = sheet.getWidth() / cellWidth;
        g.drawRegion(sheet, cell % columns * cellWidth, cell / columns * cellHeight, cellWidth, cellHeight, 0, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    int getCellWidth() {
        return cellWidth;
    }

    int getCellHeight() {
        return cellHeight;
    }
}
