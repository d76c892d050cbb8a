package app.state;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.util.Util;
import game.task.Cursor;
import items.Item;

/**
 * Snapshot of the saved game state with a binary form. read and toBytes must list the same fields
 * in the same order and widths, so a change to one needs the matching change in the other.
 */
public final class GameState {
    private String title = "";
    private int version = 0;
    private String name = null;
    private int width = 0;
    private int height = 0;
    private byte[] data = null;
    private int flags = 0;
    private Hero[] entities = null;
    private Item[] tiles = new Item[256];
    private int[] tileIds = new int[256];
    private Hashtable extras = null;
    private int[][] grid = null;
    private boolean visible = true;
    private boolean enabled = false;
    private boolean active = true;
    private boolean ready = true;
    private boolean paused = false;
    private short score = 0;
    private Cursor skin = null;
    private int level = 5;

    public GameState() {
        this.extras = new Hashtable();
    }

    /**
     * Reads fields in exactly the order toBytes writes them. The data array is prefixed by its
     * length as a signed short.
     */
    public final void read(DataInputStream in) throws IOException {
        this.enabled = in.readBoolean();
        this.active = in.readBoolean();
        this.ready = in.readBoolean();
        this.paused = in.readBoolean();
        this.version = in.readInt();
        this.name = in.readUTF();
        this.width = in.readInt();
        this.height = in.readInt();
        this.data = new byte[in.readShort()];
        in.readFully(this.data);
        this.flags = in.readInt();
        DataInputStream source = in;
        GameState bag = this;
        short count;
        // tile slots: count, then (slot, item id, amount) per filled slot
        if ((count = Util.toUnsigned(source.readByte())) > 0) {
            for (int idx = 0; idx < count; idx++) {
                int id = Util.toUnsigned(source.readByte());
                // Slot numbers are read unsigned, 0..255, which fits the 256-entry tiles and
                // tileIds arrays.
                bag.tiles[id] = GameCanvas.getItemById(source.readShort());
                bag.tileIds[id] = Util.toUnsigned(source.readByte());
            }
        }

        // The row count is one byte and every row is read as exactly 11 shorts, so rows written by
        // toBytes must also have 11 columns for the two to agree.
        this.grid = new int[in.readByte()][11];

        int index;
        int col;
        for (index = 0; index < this.grid.length; ++index) {
            for (col = 0; col < this.grid[index].length; ++col) {
                this.grid[index][col] = in.readShort();
            }
        }

        byte entityCount = in.readByte();
        this.entities = new Hero[entityCount];

        // Each Hero reads its own record, then takes its entry from GameCanvas.entries by
        // entryIndex, so entries must be filled before read is called.
        for (index = 0; index < entityCount; ++index) {
            this.entities[index] = new Hero();
            this.entities[index].loadState(in);
            this.entities[index].npc = GameCanvas.entries[this.entities[index].id];
            this.entities[index].setState(1, -1);
        }

        GameCanvas.filterActive(this.entities);
        DataInputStream extraSource = in;
        GameState target = this;
        short extraCount = extraSource.readShort();
        // Extras with length 0 are not stored, so a null value written by writeExtras reads back
        // as a missing key.
        for (int entry = 0; entry < extraCount; entry++) {
            int key = Util.toUnsigned(extraSource.readByte());
            short length;
            if ((length = extraSource.readShort()) > 0) {
                byte[] bytes = new byte[length];
                extraSource.readFully(bytes);
                target.extras.put(new Integer(key), bytes);
            }
        }

        this.title = in.readUTF();
        this.visible = in.readBoolean();
        // A marker byte of 1 means a Cursor record follows; any other value leaves skin as it was.
        if (in.readByte() == 1) {
            this.skin = Cursor.read(in, null);
        }

        this.level = in.readByte();
        this.score = in.readShort();
    }

    /**
     * Returns null if any write throws, after printing the stack trace. name must be non-null
     * because writeUTF throws on null; a null title is written as "" instead.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.active);
            out.writeBoolean(this.ready);
            out.writeBoolean(this.paused);
            out.writeInt(this.version);
            out.writeUTF(this.name);
            out.writeInt(this.width);
            out.writeInt(this.height);
            out.writeShort(this.data.length);
            out.write(this.data);
            out.writeInt(this.flags);
            this.writeTiles(out);
            out.writeByte(this.grid.length);

            int index;
            int col;
            for (index = 0; index < this.grid.length; ++index) {
                for (col = 0; col < this.grid[index].length; ++col) {
                    out.writeShort(this.grid[index][col]);
                }
            }

            out.writeByte(this.entities.length);

            for (index = 0; index < this.entities.length; ++index) {
                // Hero records carry no length prefix, so each must be exactly what Hero.loadState
                // consumes.
                out.write(this.entities[index].toBytes());
            }

            this.writeExtras(out);
            out.writeUTF(this.title == null ? "" : this.title);
            out.writeBoolean(this.visible);
            byte[] skinBytes = null;
            if (this.skin != null) {
                skinBytes = this.skin.toBytes();
            }

            if (skinBytes != null) {
                out.writeByte(1);
                out.write(skinBytes);
            } else {
                out.writeByte(0);
            }

            out.writeByte(this.level);
            out.writeShort(this.score);
            return buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Util.close(buffer);
            Util.close(out);
        }
    }

    private void writeExtras(DataOutputStream out) throws IOException {
        // The entry count is a short and each key is a single byte. read takes keys back unsigned,
        // so only keys 0..255 round-trip; key 300 would be written as 44.
        out.writeShort((short) this.extras.size());
        Enumeration keys = this.extras.keys();
        Object lastKey = null;
        Object lastValue = null;

        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            out.writeByte(key.shortValue());
            byte[] bytes;
            if ((bytes = (byte[]) (byte[]) this.extras.get(key)) == null) {
                out.writeShort(0);
            } else {
                out.writeShort(bytes.length);
                out.write(bytes);
            }
        }

    }

    /**
     * Writes the number of filled slots first, so read knows how many records follow. Each record
     * is the slot index byte, the item id as a short and the amount byte.
     */
    private void writeTiles(DataOutputStream out) throws IOException {
        if (this.tiles != null && this.tileIds != null && this.tiles.length == this.tileIds.length) {
            int count = 0;

            int index;
            for (index = 0; index < this.tiles.length; ++index) {
                if (this.tiles[index] != null) {
                    ++count;
                }
            }

            out.writeByte(Util.toByte(count));

            for (index = 0; index < this.tiles.length; ++index) {
                if (this.tiles[index] != null) {
                    out.writeByte(index);
                    out.writeShort(this.tiles[index].id);
                    out.writeByte(this.tileIds[index]);
                }
            }

        } else {
            out.writeByte(0);
        }
    }

    /**
     * Copies live state from GameCanvas. The arrays and the extras table are shared by reference,
     * while each entity goes through copy().
     */
    public final void loadFromGame() {
        this.enabled = GameCanvas.flags[1];
        this.active = GameCanvas.flags[2];
        this.ready = GameCanvas.active;
        this.paused = GameCanvas.isAudioEnabled();
        this.score = GameCanvas.mapIndex;
        this.version = GameCanvas.engine.id;
        this.name = GameCanvas.engine.getName();
        this.width = GameCanvas.mapMonsters[0].getX();
        this.height = GameCanvas.mapMonsters[0].getY();
        this.data = GameCanvas.lookupTable;
        this.flags = GameCanvas.gold;
        this.entities = new Hero[GameCanvas.monsters.length];

        for (int index = 0; index < GameCanvas.monsters.length; ++index) {
            this.entities[index] = GameCanvas.monsters[index].copy();
            this.entities[index].npc = GameCanvas.entries[this.entities[index].id];
            this.entities[index].setState(1, -1);
        }

        GameCanvas.filterActive(this.entities);
        this.tiles = GameCanvas.bag;
        this.tileIds = GameCanvas.bagCounts;
        this.extras = GameCanvas.saveCache;
        this.title = Util.saveLabel();
        this.grid = GameCanvas.statTable;
        this.visible = GameCanvas.slotId;
        this.skin = GameCanvas.nextScene;
        this.level = Hero.maxPoints;
    }

    /**
     * Pushes the snapshot back into GameCanvas. Afterwards the arrays and extras are shared by
     * reference, so later changes on either side show in the other. Entities go through copy()
     * again.
     */
    public final void applyToGame() {
        GameCanvas.flags[1] = this.enabled;
        GameCanvas.flags[2] = this.active;
        GameCanvas.active = this.ready;
        GameCanvas.mapIndex = this.score;
        GameCanvas.difficulty = this.version;
        GameCanvas.gridWidth = this.width;
        GameCanvas.gridHeight = this.height;
        GameCanvas.lookupTable = this.data;
        GameCanvas.gold = this.flags;
        GameCanvas.bag = this.tiles;
        GameCanvas.bagCounts = this.tileIds;
        GameCanvas.monsters = new Hero[this.entities.length];

        for (int index = 0; index < GameCanvas.monsters.length; ++index) {
            GameCanvas.monsters[index] = this.entities[index].copy();
            GameCanvas.monsters[index].npc = this.entities[index].npc;
        }

        GameCanvas.mapMonsters = GameCanvas.filterActive(GameCanvas.monsters);
        GameCanvas.saveCache = this.extras;
        GameCanvas.statTable = this.grid;
        GameCanvas.slotId = this.visible;
        GameCanvas.nextScene = this.skin;
    }
}
