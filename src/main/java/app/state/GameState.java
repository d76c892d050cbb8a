/*
 * Holds a save-game snapshot that is filled from GameCanvas's static state, turned into bytes by
 * toBytes and read back by read, and pushed back into GameCanvas by applyToGame. The byte layout
 * is fixed: four flags, map id and name, tile position, variables, gold, bag, gear table, heroes,
 * map states, title, follow flag, optional Cursor, maxPoints and mapIndex, so read and toBytes
 * must change together. Heroes pass through copy() in both directions, while the arrays and the
 * map-state table are shared by reference.
 */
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

public final class GameState {
    private String title = "";
    private int mapId = 0;
    private String mapName = null;
    private int tileX = 0;
    private int tileY = 0;
    private byte[] variables = null;
    private int gold = 0;
    private Hero[] heroes = null;
    private Item[] bag = new Item[256];
    /**
     * bagCounts[i] is the amount for bag[i]; writeBag writes an empty bag unless both arrays exist
     * and have the same length.
     */
    private int[] bagCounts = new int[256];
    /**
     * Maps Integer keys to byte arrays; keys are stored in one byte and read back unsigned, so a
     * key round-trips only within 0..255.
     */
    private Hashtable mapStates = null;
    /**
     * One row of shorts per gear entry; read always builds rows of 11.
     */
    private int[][] heroGear = null;
    private boolean partyFollows = true;
    private boolean simpleBattle = false;
    private boolean dynamicMap = true;
    private boolean active = true;
    private boolean audioEnabled = false;
    private short mapIndex = 0;
    private Cursor nextScene = null;
    private int maxPoints = 5;

    public GameState() {
        this.mapStates = new Hashtable();
    }

    /**
     * Reads fields in exactly the order toBytes writes them. The variables array is prefixed by its
     * length as a signed short.
     */
    public final void read(DataInputStream in) throws IOException {
        this.simpleBattle = in.readBoolean();
        this.dynamicMap = in.readBoolean();
        this.active = in.readBoolean();
        this.audioEnabled = in.readBoolean();
        this.mapId = in.readInt();
        this.mapName = in.readUTF();
        this.tileX = in.readInt();
        this.tileY = in.readInt();
        this.variables = new byte[in.readShort()];
        // The array is sized from the stored short and filled completely; readFully throws
        // EOFException if the stream ends first.
        in.readFully(this.variables);
        this.gold = in.readInt();
        short count;
        // bag slots: count, then (slot, item id, amount) per filled slot
        if ((count = Util.toUnsigned(in.readByte())) > 0) {
            for (int idx = 0; idx < count; idx++) {
                int slot = Util.toUnsigned(in.readByte());
                // Slot numbers are read unsigned, 0..255, which fits the 256-entry bag and
                // bagCounts arrays.
                this.bag[slot] = GameCanvas.getItemById(in.readShort());
                // The amount is one unsigned byte, 0..255.
                this.bagCounts[slot] = Util.toUnsigned(in.readByte());
            }
        }

        // The row count is a signed byte and toBytes writes each row's own length, so rows must be
        // 11 long for read to line up.
        this.heroGear = new int[in.readByte()][11];

        int index;
        int col;
        for (index = 0; index < this.heroGear.length; ++index) {
            for (col = 0; col < this.heroGear[index].length; ++col) {
                this.heroGear[index][col] = in.readShort();
            }
        }

        byte heroCount = in.readByte();
        this.heroes = new Hero[heroCount];

        for (index = 0; index < heroCount; ++index) {
            this.heroes[index] = new Hero();
            // Each hero reads its own record, then gets its entries link by id and state (1, -1),
            // as in loadFromGame.
            this.heroes[index].loadState(in);
            this.heroes[index].npc = GameCanvas.entries[this.heroes[index].id];
            this.heroes[index].setState(1, -1);
        }

        GameCanvas.filterActive(this.heroes);
        short stateCount = in.readShort();
        // States with length 0 are not stored, so a null value written by writeMapStates reads back
        // as a missing key.
        for (int entry = 0; entry < stateCount; entry++) {
            int key = Util.toUnsigned(in.readByte());
            short length;
            if ((length = in.readShort()) > 0) {
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                this.mapStates.put(new Integer(key), bytes);
            }
        }

        this.title = in.readUTF();
        this.partyFollows = in.readBoolean();
        // A marker byte of 1 means a Cursor record follows; any other value keeps nextScene.
        if (in.readByte() == 1) {
            this.nextScene = Cursor.read(in, null);
        }

        this.maxPoints = in.readByte();
        this.mapIndex = in.readShort();
    }

    /**
     * Returns the whole record, or null if any write throws, e.g. writeUTF on a null mapName or a
     * string over 65535 encoded bytes, or variables, heroGear or heroes not yet set.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            out.writeBoolean(this.simpleBattle);
            out.writeBoolean(this.dynamicMap);
            out.writeBoolean(this.active);
            out.writeBoolean(this.audioEnabled);
            out.writeInt(this.mapId);
            out.writeUTF(this.mapName);
            out.writeInt(this.tileX);
            out.writeInt(this.tileY);
            out.writeShort(this.variables.length);
            out.write(this.variables);
            out.writeInt(this.gold);
            this.writeBag(out);
            out.writeByte(this.heroGear.length);

            int index;
            int col;
            for (index = 0; index < this.heroGear.length; ++index) {
                for (col = 0; col < this.heroGear[index].length; ++col) {
                    out.writeShort(this.heroGear[index][col]);
                }
            }

            out.writeByte(this.heroes.length);

            for (index = 0; index < this.heroes.length; ++index) {
                out.write(this.heroes[index].toBytes());
            }

            this.writeMapStates(out);
            // A null title is written as an empty string, unlike mapName.
            out.writeUTF(this.title == null ? "" : this.title);
            out.writeBoolean(this.partyFollows);
            byte[] sceneBytes = null;
            if (this.nextScene != null) {
                sceneBytes = this.nextScene.toBytes();
            }

            // Marker 1 followed by the Cursor bytes, or a lone 0, matching the check in read.
            if (sceneBytes != null) {
                out.writeByte(1);
                out.write(sceneBytes);
            } else {
                out.writeByte(0);
            }

            out.writeByte(this.maxPoints);
            out.writeShort(this.mapIndex);
            return buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The return value was already taken by toByteArray, so closing here does not change
            // it.
            Util.close(buffer);
            Util.close(out);
        }
    }

    private void writeMapStates(DataOutputStream out) throws IOException {
        // Each entry then writes a key byte and a short length followed by the bytes; read skips
        // entries whose length is not positive.
        out.writeShort((short) this.mapStates.size());
        Enumeration keys = this.mapStates.keys();

        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            // writeByte keeps only the low 8 bits of the key.
            out.writeByte(key.shortValue());
            byte[] bytes;
            if ((bytes = (byte[]) this.mapStates.get(key)) == null) {
                out.writeShort(0);
            } else {
                out.writeShort(bytes.length);
                out.write(bytes);
            }
        }

    }

    private void writeBag(DataOutputStream out) throws IOException {
        // Missing or mismatched arrays produce a count of 0 and no records.
        if (this.bag != null && this.bagCounts != null && this.bag.length == this.bagCounts.length) {
            int count = 0;

            int index;
            for (index = 0; index < this.bag.length; ++index) {
                if (this.bag[index] != null) {
                    ++count;
                }
            }

            // One count byte, read back unsigned: 3 filled slots give count 3, then three (slot,
            // id, amount) records.
            out.writeByte(Util.toByte(count));

            for (index = 0; index < this.bag.length; ++index) {
                if (this.bag[index] != null) {
                    // The slot index goes out as one byte, which covers 0..255 of the 256-slot
                    // bag.
                    out.writeByte(index);
                    out.writeShort(this.bag[index].id);
                    // writeByte keeps the low 8 bits and read takes them back unsigned, so amounts
                    // up to 255 round-trip.
                    out.writeByte(this.bagCounts[index]);
                }
            }

        } else {
            out.writeByte(0);
        }
    }

    /**
     * Copies live state from GameCanvas. The arrays and mapStates are shared by reference,
     * while each hero goes through copy().
     */
    public final void loadFromGame() {
        this.simpleBattle = GameCanvas.flags[1];
        this.dynamicMap = GameCanvas.flags[2];
        this.active = GameCanvas.active;
        this.audioEnabled = GameCanvas.isAudioEnabled();
        this.mapIndex = GameCanvas.mapIndex;
        this.mapId = GameCanvas.mapScreen.id;
        this.mapName = GameCanvas.mapScreen.getName();
        // Position comes from the first party member, so the party must not be empty.
        this.tileX = GameCanvas.party[0].getX();
        this.tileY = GameCanvas.party[0].getY();
        this.variables = GameCanvas.variables;
        this.gold = GameCanvas.gold;
        this.heroes = new Hero[GameCanvas.allHeroes.length];

        for (int index = 0; index < GameCanvas.allHeroes.length; ++index) {
            // Each copy then gets its npc link from entries by id and state (1, -1).
            this.heroes[index] = GameCanvas.allHeroes[index].copy();
            this.heroes[index].npc = GameCanvas.entries[this.heroes[index].id];
            this.heroes[index].setState(1, -1);
        }

        GameCanvas.filterActive(this.heroes);
        this.bag = GameCanvas.bag;
        this.bagCounts = GameCanvas.bagCounts;
        this.mapStates = GameCanvas.saveCache;
        // The title is a fresh label from Util.saveLabel.
        this.title = Util.saveLabel();
        this.heroGear = GameCanvas.heroGear;
        this.partyFollows = GameCanvas.partyFollows;
        this.nextScene = GameCanvas.nextScene;
        this.maxPoints = Hero.maxPoints;
    }

    /**
     * Pushes the snapshot back into GameCanvas. Afterwards the arrays and mapStates are shared by
     * reference, so later changes on either side show in the other. Heroes go through copy()
     * again.
     */
    public final void applyToGame() {
        GameCanvas.flags[1] = this.simpleBattle;
        GameCanvas.flags[2] = this.dynamicMap;
        GameCanvas.active = this.active;
        GameCanvas.mapIndex = this.mapIndex;
        // Only the map id and start tile are set here.
        GameCanvas.mapId = this.mapId;
        GameCanvas.startTileX = this.tileX;
        GameCanvas.startTileY = this.tileY;
        GameCanvas.variables = this.variables;
        GameCanvas.gold = this.gold;
        GameCanvas.bag = this.bag;
        GameCanvas.bagCounts = this.bagCounts;
        GameCanvas.allHeroes = new Hero[this.heroes.length];

        for (int index = 0; index < GameCanvas.allHeroes.length; ++index) {
            GameCanvas.allHeroes[index] = this.heroes[index].copy();
            // Each new hero keeps the snapshot's npc reference instead of looking it up again.
            GameCanvas.allHeroes[index].npc = this.heroes[index].npc;
        }

        // party is rebuilt from the restored heroes through filterActive.
        GameCanvas.party = GameCanvas.filterActive(GameCanvas.allHeroes);
        GameCanvas.saveCache = this.mapStates;
        GameCanvas.heroGear = this.heroGear;
        GameCanvas.partyFollows = this.partyFollows;
        GameCanvas.nextScene = this.nextScene;
    }
}
