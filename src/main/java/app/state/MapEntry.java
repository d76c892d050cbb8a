package app.state;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.Util;

/**
 * An object placed on a map: a person, a chest, an event spot (kind 1, fired by walking next to
 * it) or a battle spot (kind 2). Entity.type 1 marks the ones the player can talk to.
 */
public final class MapEntry extends Actor {
    /** 0 plain, 1 event, 2 battle. */
    public byte kind = 0;
    /** The entry turns to whoever talks to it only when facing is 0..7. */
    public int facing = 0;
    public boolean locked = false;
    /** Set after its battle; the spot fights again only once the map is loaded anew. */
    public boolean triggered = false;
    public boolean changed = false;
    /** The map script run when it is talked to or reached. */
    public short targetId = -1;
    public short enemy1 = 0;
    public short enemy2 = 0;
    public short enemy3 = 0;
    private int background = 0;
    private int music = -1;
    private int options = 0;
    private byte moveMode = 0;
    private short rangeX = 0;
    private short rangeY = 0;
    private int homeX = 0;
    private int homeY = 0;
    private int steps = 0;

    public MapEntry(byte type) {
        super(type);
    }

    /**
     * Reads an entry: id, kind, type, name, sprite ("" for none), tile column and row, direction,
     * default animation, facing, flag bits (visible, blocking, triggerable, locked), move mode, x
     * and y range and script id; a battle spot then has three enemy ids, its background, music and
     * option bits (1 escape allowed, 2 defeat allowed).
     */
    public static MapEntry read(DataInputStream in) throws IOException {
        short id = in.readShort();
        byte kind = in.readByte();
        MapEntry e = new MapEntry(in.readByte());
        e.id = id;
        e.kind = kind;
        e.name = in.readUTF();
        e.spriteName = in.readUTF();
        if (e.spriteName.length() == 0) {
            e.spriteName = null;
        }
        e.x = e.homeX = in.readShort() << 4;
        e.y = e.homeY = in.readShort() << 4;
        e.direction = in.readByte();
        e.defaultAnim = in.readByte();
        e.facing = in.readByte();
        int bits = in.readByte();
        e.visible = (bits & 1) != 0;
        e.blocking = (bits & 2) != 0;
        e.triggerable = (bits & 4) != 0;
        e.locked = (bits & 8) != 0;
        e.moveMode = in.readByte();
        e.rangeX = in.readShort();
        e.rangeY = in.readShort();
        e.targetId = in.readShort();
        if (kind == 2) {
            e.enemy1 = in.readShort();
            e.enemy2 = in.readShort();
            e.enemy3 = in.readShort();
            e.background = in.readByte();
            e.music = in.readShort();
            e.options = in.readByte();
        }
        return e;
    }

    /** Writes what scripts and battles change, for readState. */
    public void writeState(DataOutputStream out) throws IOException {
        out.writeShort(id);
        out.writeByte((visible ? 1 : 0) | (blocking ? 2 : 0) | (triggerable ? 4 : 0) | (triggered ? 8 : 0)
                | (active ? 16 : 0) | (changed ? 32 : 0));
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(direction);
        out.writeByte(facing);
        out.writeByte(moveMode);
        out.writeShort(rangeX);
        out.writeShort(rangeY);
        out.writeUTF(spriteName == null ? "" : spriteName);
    }

    public void readState(DataInputStream in) throws IOException {
        int bits = in.readByte();
        visible = (bits & 1) != 0;
        blocking = (bits & 2) != 0;
        triggerable = (bits & 4) != 0;
        triggered = (bits & 8) != 0;
        active = (bits & 16) != 0;
        changed = (bits & 32) != 0;
        x = in.readShort();
        y = in.readShort();
        direction = in.readByte();
        facing = in.readByte();
        moveMode = in.readByte();
        rangeX = in.readShort();
        rangeY = in.readShort();
        spriteName = in.readUTF();
        if (spriteName.length() == 0) {
            spriteName = null;
        }
    }

    /** Whether and how the entry turns to whoever talks to it. */
    public void setFacing(byte f) {
        facing = f;
    }

    /** 0 stands still, 1 wanders within the ranges around where it stands now. */
    public void setMoveMode(byte mode) {
        moveMode = mode;
        homeX = x;
        homeY = y;
    }

    public void setRangeX(short range) {
        rangeX = range;
    }

    public void setRangeY(short range) {
        rangeY = range;
    }

    public int getBackground() {
        return background;
    }

    public int getMusic() {
        return music;
    }

    public boolean canEscape() {
        return (options & 1) != 0;
    }

    public boolean canRetreat() {
        return (options & 2) != 0;
    }

    /** Loads or frees the sprite to match visible and puts it back in its default animation. */
    public void refresh() {
        if (!visible) {
            kill();
        } else if (npcInfo == null) {
            load();
            setState(defaultAnim, -1);
        }
    }

    /**
     * One tick of wandering: a step is 4 pixels, and a standing wanderer sometimes sets off one
     * tile in a random direction that stays within its ranges and is walkable.
     */
    public void wander() {
        if (steps > 0) {
            step(direction);
            if (--steps == 0) {
                move(direction, false);
                pending = 1;
            }
            return;
        }
        if (moveMode != 1 || !active || !visible || Util.random(40) != 0) {
            return;
        }
        int dir = Util.random(4);
        int tx = x + (dir == 0 ? 16 : dir == 1 ? -16 : 0);
        int ty = y + (dir == 2 ? 16 : dir == 3 ? -16 : 0);
        if (Math.abs(tx - homeX) <= rangeX << 4 && Math.abs(ty - homeY) <= rangeY << 4
                && GameCanvas.mapScreen.isWalkable(tx, ty)) {
            move(dir, true);
            pending = 0;
            steps = 4;
        }
    }
}
