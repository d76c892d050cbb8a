package game.npc;

import javax.microedition.lcdui.Graphics;

import engine.data.Animation;
import engine.data.Frame;

/**
 * A drawn character: a resource and the animation it is playing.
 */
public final class NpcInfo {
    private final NpcEntry entry;
    private Animation current = null;

    private NpcInfo(NpcEntry entry) {
        this.entry = entry;
        play(0, 0);
    }

    /** A new instance of the resource playing animation 0, or null when the resource is missing. */
    public static NpcInfo load(String res) {
        NpcEntry entry = res == null ? null : NpcEntry.load(res);
        return entry == null ? null : new NpcInfo(entry);
    }

    /** Starts animation anim at the given frame and returns it; null when there is no such animation. */
    public Animation play(int anim, int frame) {
        current = entry.startAnimation(anim, frame);
        return current;
    }

    /** Advances the animation one tick. */
    public void update() {
        if (current != null) {
            current.tick();
        }
    }

    /** Draws the current frame with its bottom centre at x, y. */
    public void draw(Graphics g, int x, int y) {
        Frame f = current == null ? null : current.getCurrentFrame();
        if (f != null) {
            entry.drawCell(g, f.cell, x, y);
        }
    }

    public Dialogue findDialogue(String name) {
        return entry.findDialogue(name);
    }

    public NpcEntry getEntry() {
        return entry;
    }

    public int getWidth() {
        return entry.getCellWidth();
    }

    public int getHeight() {
        return entry.getCellHeight();
    }
}
