package game.task;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.state.Actor;
import app.state.Hero;
import items.Item;

/**
 * A script node. Its type picks what ScriptAction.execute does with the fields, and children are
 * the nodes it runs. Map scripts and the saved task are read from data with read; the battle
 * builds its steps with the factories below.
 */
public abstract class Cursor {
    /** Item ids on sale in the current map's shop. */
    public static int[] shopItems = null;
    public byte type;
    public Cursor[] children = null;
    public Actor sprite = null;
    /** The battle of a type 31 node: background, music (-1 keeps the map's), enemy ids (0 empty) and options (1 escape, 2 defeat allowed). */
    public int backgroundId = 0;
    public int musicId = -1;
    public short enemy1 = 0;
    public short enemy2 = 0;
    public short enemy3 = 0;
    public int options = 0;
    Cursor owner = null;
    int step = 0;
    int childIndex = 0;
    int count = 0;
    short target = 0;
    short arg1 = 0;
    short arg2 = 0;
    byte arg3 = 0;
    byte arg4 = 0;
    byte value = 0;
    int x = 0;
    int y = 0;
    short repeat = 0;
    String text = null;
    String name = null;
    Item item = null;
    Hero itemTarget = null;
    Hero[] itemTargets = null;
    private boolean done = false;

    protected Cursor(int type) {
        this.type = (byte) type;
    }

    /** Runs one step; does nothing once the node is done. */
    public abstract void execute();

    public final void finish() {
        done = true;
    }

    public final boolean isDone() {
        return done;
    }

    /** Rewinds this node and its children so the script can play again. */
    public final void rewind() {
        done = false;
        step = 0;
        childIndex = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].rewind();
                }
            }
        }
    }

    /**
     * Reads a node and its children. Layout: type, target, arg1, arg2 (shorts), arg3, arg4, value
     * (bytes), x, y (ints), repeat (short), text and name (a boolean, then the UTF when true); a
     * type 31 node then has background, music and the three enemy ids (shorts) and its options
     * (byte); last a byte count of children.
     */
    public static Cursor read(DataInputStream in, Cursor owner) throws IOException {
        Cursor c = new ScriptAction(in.readByte());
        c.owner = owner;
        c.target = in.readShort();
        c.arg1 = in.readShort();
        c.arg2 = in.readShort();
        c.arg3 = in.readByte();
        c.arg4 = in.readByte();
        c.value = in.readByte();
        c.x = in.readInt();
        c.y = in.readInt();
        c.repeat = in.readShort();
        c.text = in.readBoolean() ? in.readUTF() : null;
        c.name = in.readBoolean() ? in.readUTF() : null;
        if (c.type == 31) {
            c.backgroundId = in.readShort();
            c.musicId = in.readShort();
            c.enemy1 = in.readShort();
            c.enemy2 = in.readShort();
            c.enemy3 = in.readShort();
            c.options = in.readByte();
        }
        int n = in.readByte();
        if (n > 0) {
            c.children = new Cursor[n];
            for (int i = 0; i < n; i++) {
                c.children[i] = read(in, c);
            }
        }
        return c;
    }

    /** The node in the layout read takes, or null when it cannot be written. */
    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeByte(type);
        out.writeShort(target);
        out.writeShort(arg1);
        out.writeShort(arg2);
        out.writeByte(arg3);
        out.writeByte(arg4);
        out.writeByte(value);
        out.writeInt(x);
        out.writeInt(y);
        out.writeShort(repeat);
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
        out.writeBoolean(name != null);
        if (name != null) {
            out.writeUTF(name);
        }
        if (type == 31) {
            out.writeShort(backgroundId);
            out.writeShort(musicId);
            out.writeShort(enemy1);
            out.writeShort(enemy2);
            out.writeShort(enemy3);
            out.writeByte(options);
        }
        int n = children == null ? 0 : children.length;
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            children[i].write(out);
        }
    }

    /**
     * Steps that walk sprite along a path of directions (0 +x, 1 -x, 2 +y, 3 -y) one tile each at
     * speed pixels per frame, playing the walk animation of each direction.
     */
    public static Cursor[] buildPath(byte[] path, Actor sprite, short speed) {
        Cursor[] steps = new Cursor[path.length * 2];
        int tx = sprite.getX();
        int ty = sprite.getY();
        for (int i = 0; i < path.length; i++) {
            int dir = path[i];
            tx += dir == 0 ? 1 : dir == 1 ? -1 : 0;
            ty += dir == 2 ? 1 : dir == 3 ? -1 : 0;
            steps[2 * i] = animate(sprite, dir + 4, -1, -1, null, false);
            steps[2 * i + 1] = moveTo(tx << 4, ty << 4, sprite, speed, 2);
        }
        return steps;
    }

    /**
     * Plays animation anim on sprite (type 10). value -1 goes on at once; otherwise the step waits
     * for the end and then starts next. mirrored is not kept by the node.
     */
    public static Cursor animate(Actor sprite, int anim, int value, int next, String text, boolean mirrored) {
        return animate(sprite, anim, value, next, text, mirrored, false);
    }

    /** As above; keepPose leaves the last animation showing instead of starting next. */
    public static Cursor animate(Actor sprite, int anim, int value, int next, String text, boolean mirrored,
            boolean keepPose) {
        Cursor c = new ScriptAction(10);
        c.sprite = sprite;
        c.arg1 = (short) anim;
        c.value = (byte) value;
        c.arg2 = (short) next;
        c.text = text;
        c.y = keepPose ? 1 : 0;
        return c;
    }

    /** Moves sprite to x, y at speed pixels per frame (type 29); mode 1 removes the sprite at the end. */
    public static Cursor moveTo(int x, int y, Actor sprite, int speed, int mode) {
        Cursor c = new ScriptAction(29);
        c.arg1 = (short) x;
        c.arg2 = (short) y;
        c.sprite = sprite;
        c.target = (short) speed;
        c.value = (byte) mode;
        return c;
    }

    /** Plays the effect sprite res at screen position x, y (type 39). */
    public static Cursor effectAt(String res, short x, short y, int anim) {
        Cursor c = new ScriptAction(39);
        c.text = res;
        c.arg1 = x;
        c.arg2 = y;
        c.value = (byte) anim;
        c.arg4 = 1;
        return c;
    }

    /** Runs each group of steps in order, the groups side by side (type 17). */
    public static Cursor parallel(Cursor[][] groups) {
        Cursor c = new ScriptAction(17);
        if (groups != null) {
            c.children = new Cursor[groups.length];
            for (int i = 0; i < groups.length; i++) {
                c.children[i] = new ScriptAction(4);
                c.children[i].children = groups[i];
            }
        }
        return c;
    }

    /** Runs children when stat of hero compares (0 greater, 1 equal, 2 less) with value (type 16). */
    public static Cursor when(Hero hero, byte stat, byte cmp, int value, Cursor[] children) {
        Cursor c = new ScriptAction(16);
        c.value = 1;
        c.sprite = hero;
        c.arg3 = stat;
        c.arg4 = cmp;
        c.x = value;
        c.children = children;
        return c;
    }

    /** Ends branch and the select it belongs to (type 28). */
    public static Cursor jumpTo(Cursor branch) {
        Cursor c = new ScriptAction(28);
        c.owner = branch;
        return c;
    }

    /** Tries the branches in order until one runs to its jumpTo. */
    public static Cursor select(Cursor[] branches) {
        Cursor c = new ScriptAction(4);
        c.children = branches;
        for (int i = 0; i < branches.length; i++) {
            branches[i].owner = c;
        }
        return c;
    }

    /** Adds (mode 0) or sets (mode 1) stat of hero (type 15). */
    public static Cursor changeStat(Hero hero, byte stat, short amount, byte mode) {
        Cursor c = new ScriptAction(15);
        c.sprite = hero;
        c.value = stat;
        c.arg1 = amount;
        c.arg3 = mode;
        return c;
    }

    /** Uses the item when the step is reached (type 41). */
    public static Cursor applyItem(Item item, Hero user, Hero target, Hero[] targets) {
        Cursor c = new ScriptAction(41);
        c.item = item;
        c.sprite = user;
        c.itemTarget = target;
        c.itemTargets = targets;
        return c;
    }
}
