package app.state;

import javax.microedition.lcdui.Graphics;

import app.dialog.Entity;
import engine.data.Animation;
import game.npc.NpcEntry;
import game.npc.NpcInfo;

/**
 * A sprite on the map or in battle. Its x and y are pixels: on the map the top-left of its 16-pixel
 * tile, in battle and as an overlay the point under its feet. Entity.state holds the number of
 * the animation it plays. Directions are 0 +x, 1 -x, 2 +y, 3 -y; on the map animations 0 to 3
 * stand and 4 to 7 walk in those directions.
 */
public abstract class Actor extends Entity {
    public String name = null;
    public short id = 0;
    /** Resource name of the sprite, loaded by load(). */
    public String spriteName = null;
    /** The loaded sprite, null when not loaded. */
    public NpcInfo npcInfo = null;
    /** The character data that dialogues are looked up in. */
    public NpcEntry npc = null;
    /** The animation playing now. */
    public Animation action = null;
    /** The sprite that action was started from; a sprite swapped in since plays afresh. */
    private NpcInfo playing = null;
    /** 1 for units that walk up to their target to attack. */
    public int attackType = 0;
    public boolean visible = true;
    public boolean active = true;
    public boolean blocking = false;
    public boolean triggerable = false;
    public int defaultAnim = 0;
    /** Links of the battle draw list. */
    public Actor prev = null;
    public Actor next = null;
    public byte direction = 2;
    /** Non-zero while standing between steps, 0 while a step is under way. */
    public int pending = 1;

    public Actor(byte type) {
        super(type);
    }

    /** Tile column of the position. */
    public int getX() {
        return (x + 8) >> 4;
    }

    /** Tile row of the position. */
    public int getY() {
        return (y + 8) >> 4;
    }

    /** Moves 4 pixels in the direction; four steps make a tile. */
    public void step(int dir) {
        switch (dir) {
            case 0:
                x += 4;
                break;
            case 1:
                x -= 4;
                break;
            case 2:
                y += 4;
                break;
            case 3:
                y -= 4;
                break;
        }
    }

    /** Faces dir and walks (true) or stands (false). */
    public void move(int dir, boolean walking) {
        direction = (byte) dir;
        setState(walking ? dir + 4 : dir, -1);
    }

    public void setDirection(int dir) {
        direction = (byte) dir;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Plays animation anim from the given frame. anim -1 restarts the current animation; frame -1
     * starts at frame 0, or leaves the animation running when it is already the current one.
     */
    public void setState(int anim, int frame) {
        if (anim < 0) {
            anim = state;
            frame = Math.max(frame, 0);
        } else if (anim == state && frame < 0 && action != null && playing == npcInfo) {
            return;
        }
        state = (byte) anim;
        playing = npcInfo;
        if (npcInfo != null) {
            action = npcInfo.play(anim, Math.max(frame, 0));
        }
    }

    /** The frame index of the current animation, -1 when none plays. */
    public int getFrame() {
        return action == null ? -1 : action.getIndex();
    }

    /** Loads the sprite named by spriteName and plays its animation 0. */
    public void load() {
        npcInfo = NpcInfo.load(spriteName);
        action = null;
        state = 0;
        playing = npcInfo;
        if (npcInfo != null) {
            width = npcInfo.getWidth();
            height = npcInfo.getHeight();
            action = npcInfo.play(0, 0);
        }
    }

    /** Frees the sprite. */
    public void kill() {
        npcInfo = null;
        action = null;
    }

    /** Advances the animation one tick. */
    public void tick() {
        if (npcInfo != null) {
            npcInfo.update();
        }
    }

    public boolean isAnimationDone() {
        return action == null || action.isDone();
    }

    public void handleKey(int pressedKey, int heldKey) {
    }

    /** Draws the sprite with its feet at drawX, drawY. */
    public void paint(Graphics g, int drawX, int drawY) {
        if (visible && npcInfo != null) {
            npcInfo.draw(g, drawX, drawY);
        }
    }

    public static byte opposite(int dir) {
        return (byte) (dir ^ 1);
    }

    /** Turns dir by step quarter turns clockwise (+x, +y, -x, -y). */
    public static byte turn(byte dir, byte step) {
        byte[] ring = {0, 2, 1, 3};
        int i = 0;
        while (i < 3 && ring[i] != dir) {
            i++;
        }
        return ring[((i + step) % 4 + 4) % 4];
    }

    /**
     * Puts a into the draw list that starts at head, ordered by y so lower sprites are drawn
     * later, and returns the new head. A sprite already in the list is moved.
     */
    public static Actor append(Actor head, Actor a) {
        if (a.prev != null) {
            a.prev.next = a.next;
        } else if (head == a) {
            head = a.next;
        }
        if (a.next != null) {
            a.next.prev = a.prev;
        }
        a.prev = null;
        a.next = null;
        if (head == null) {
            return a;
        }
        if (a.y < head.y) {
            a.next = head;
            head.prev = a;
            return a;
        }
        Actor p = head;
        while (p.next != null && p.next.y <= a.y) {
            p = p.next;
        }
        a.next = p.next;
        if (p.next != null) {
            p.next.prev = a;
        }
        p.next = a;
        a.prev = p;
        return head;
    }
}
