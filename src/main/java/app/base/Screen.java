package app.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.Entity;
import app.state.Actor;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.MapEntry;
import app.util.Util;
import game.npc.NpcEntry;
import game.task.Cursor;

/**
 * The map engine, a page of the map screen. It loads map N from "/map<N>.dat", draws its 16-pixel
 * tiles, its entries and the party around the view, moves the view and hands out the map's
 * scripts. Map file layout: name (UTF); columns and rows (shorts); one byte per tile, the low
 * seven bits a cell of /tiles.png and bit 7 set on walls; a byte count of shop item ids (shorts);
 * a short count of entries (see MapEntry.read); a short count of step-on triggers (column, row,
 * kind byte, script id); a short count of scripts (id, then the Cursor record).
 */
public abstract class Screen extends Entity {
    /** The number of the loaded map. */
    public int id;
    /** Top-left corner of the view in map pixels. */
    public int viewX = 0;
    public int viewY = 0;
    protected MapEntry[] entries = new MapEntry[0];
    private String mapName = "";
    private int columns = 0;
    private int rows = 0;
    private byte[] tiles = new byte[0];
    private int[] shop = new int[0];
    private short[][] triggers = new short[0][];
    private Hashtable scripts = new Hashtable();
    private Image tileset = null;
    private boolean suspended = false;
    private Hero player = null;
    private String target = null;
    private int targetMode = 0;

    public Screen(int mapId) {
        super((byte) 0);
        id = mapId;
        width = main.GameCanvas.screenWidth;
        height = main.GameCanvas.screenHeight;
        InputStream is = GameCanvas.openResource(GameCanvas.class, "/map" + mapId + ".dat");
        if (is == null) {
            return;
        }
        DataInputStream in = new DataInputStream(is);
        try {
            mapName = in.readUTF();
            columns = in.readShort();
            rows = in.readShort();
            tiles = new byte[columns * rows];
            in.readFully(tiles);
            shop = new int[in.readByte()];
            for (int i = 0; i < shop.length; i++) {
                shop[i] = in.readShort();
            }
            entries = new MapEntry[in.readShort()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = MapEntry.read(in);
            }
            triggers = new short[in.readShort()][4];
            for (int i = 0; i < triggers.length; i++) {
                triggers[i][0] = in.readShort();
                triggers[i][1] = in.readShort();
                triggers[i][2] = in.readByte();
                triggers[i][3] = in.readShort();
            }
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                Integer key = new Integer(in.readShort());
                byte[] bytes = new byte[in.readShort()];
                in.readFully(bytes);
                scripts.put(key, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.close(in);
            Util.close(is);
        }
    }

    public String getName() {
        return mapName;
    }

    /** Map width in pixels. */
    public int getWidth() {
        return columns << 4;
    }

    public int getHeight() {
        return rows << 4;
    }

    /** A fresh tree of script id (-2 runs when the map loads, -1 plays next), or null. */
    public Cursor getCursor(short scriptId) {
        byte[] bytes = (byte[]) scripts.get(new Integer(scriptId));
        if (bytes == null) {
            return null;
        }
        try {
            return Cursor.read(new DataInputStream(new ByteArrayInputStream(bytes)), null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The script of the trigger of this kind on the tile, or null. */
    public Cursor cursorAt(int tileX, int tileY, byte kind) {
        for (int i = 0; i < triggers.length; i++) {
            if (triggers[i][0] == tileX && triggers[i][1] == tileY && triggers[i][2] == kind) {
                return getCursor(triggers[i][3]);
            }
        }
        return null;
    }

    /** The script of an event entry; the entry becomes GameCanvas.currentEntryId. */
    public Cursor startEvent(MapEntry e) {
        GameCanvas.currentEntryId = e.id;
        return getCursor(e.targetId);
    }

    /** The entry on the tile, or null; the entry found becomes GameCanvas.currentEntryId. */
    public MapEntry findEntryAt(int tileX, int tileY, boolean visibleOnly) {
        for (int i = 0; i < entries.length; i++) {
            MapEntry e = entries[i];
            if (e.getX() == tileX && e.getY() == tileY && (e.visible || !visibleOnly)) {
                GameCanvas.currentEntryId = e.id;
                return e;
            }
        }
        return null;
    }

    /** The first visible, triggerable entry whose tile overlaps the box and whose kind is in the mask. */
    public MapEntry findEntryIn(int x, int y, int w, int h, int mask) {
        for (int i = 0; i < entries.length; i++) {
            MapEntry e = entries[i];
            if ((e.kind & mask) != 0 && e.visible && e.triggerable && e.x + 16 > x && e.x < x + w && e.y + 16 > y
                    && e.y < y + h) {
                return e;
            }
        }
        return null;
    }

    public MapEntry findEntry(short entryId) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].id == entryId) {
                return entries[i];
            }
        }
        return null;
    }

    /** A party member or an entry by id. */
    public Actor findActor(short actorId) {
        Hero hero = GameCanvas.findPartyMember(actorId);
        return hero != null ? (Actor) hero : findEntry(actorId);
    }

    public NpcEntry findNpc(String name) {
        for (int i = 0; i < entries.length; i++) {
            if (name.equals(entries[i].name) && entries[i].npcInfo != null) {
                return entries[i].npcInfo.getEntry();
            }
        }
        return null;
    }

    public MapEntry[] getEntries() {
        return entries;
    }

    /** Whether the tile at these pixels is inside the map, not a wall and free of blocking entries. */
    public boolean isWalkable(int px, int py) {
        int tx = px >> 4;
        int ty = py >> 4;
        if (px < 0 || py < 0 || tx >= columns || ty >= rows || (tiles[ty * columns + tx] & 0x80) != 0) {
            return false;
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].visible && entries[i].blocking && entries[i].getX() == tx && entries[i].getY() == ty) {
                return false;
            }
        }
        return true;
    }

    /** The shortest walk between two tiles as directions (0 +x, 1 -x, 2 +y, 3 -y), or null. */
    public byte[] findPath(int sx, int sy, int gx, int gy) {
        if (gx < 0 || gy < 0 || gx >= columns || gy >= rows) {
            return null;
        }
        int[] from = new int[columns * rows];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int start = sy * columns + sx;
        int goal = gy * columns + gx;
        int[] queue = new int[from.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = start;
        from[start] = start;
        while (head < tail && from[goal] < 0) {
            int cell = queue[head++];
            for (int dir = 0; dir < 4; dir++) {
                int nx = cell % columns + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
                int ny = cell / columns + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
                int n = ny * columns + nx;
                if (nx >= 0 && ny >= 0 && nx < columns && ny < rows && from[n] < 0 && isWalkable(nx << 4, ny << 4)) {
                    from[n] = cell;
                    queue[tail++] = n;
                }
            }
        }
        if (from[goal] < 0) {
            return null;
        }
        Vector dirs = new Vector();
        for (int cell = goal; cell != start; cell = from[cell]) {
            int prev = from[cell];
            int d = cell - prev == 1 ? 0 : cell - prev == -1 ? 1 : cell > prev ? 2 : 3;
            dirs.insertElementAt(new Integer(d), 0);
        }
        byte[] path = new byte[dirs.size()];
        for (int i = 0; i < path.length; i++) {
            path[i] = (byte) ((Integer) dirs.elementAt(i)).intValue();
        }
        return path;
    }

    /** Moves the view to x, y at once. */
    public void jumpTo(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /** Moves the view toward x, y by at most speed pixels. */
    public void scrollTo(int x, int y, short speed) {
        viewX = Util.stepToward(viewX, x, speed);
        viewY = Util.stepToward(viewY, y, speed);
    }

    /** The state of the entries, for loadData. */
    public byte[] saveState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(entries.length);
            for (int i = 0; i < entries.length; i++) {
                entries[i].writeState(out);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Util.close(out);
        }
    }

    public void loadData(byte[] state) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        try {
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                MapEntry e = findEntry(in.readShort());
                if (e == null) {
                    return;
                }
                e.readState(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.close(in);
        }
    }

    /** Loads the tiles and the sprites of the visible entries. */
    public void init() {
        tileset = Util.loadImage("/tiles.png");
        for (int i = 0; i < entries.length; i++) {
            entries[i].refresh();
        }
    }

    /** Opens the map's shop, stands the party and puts the view on the player. */
    public void start() {
        Cursor.shopItems = shop;
        for (int i = 0; i < GameCanvas.party.length; i++) {
            GameCanvas.party[i].move(GameCanvas.party[i].direction, false);
        }
        follow();
    }

    /** The party leader the map is played with. */
    public void setPlayer(Hero leader) {
        player = leader;
    }

    /** Stops updating the map until resume. */
    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /** Frees the tiles and the entries' sprites; the entries keep their state. */
    public void unloadMap() {
        tileset = null;
        for (int i = 0; i < entries.length; i++) {
            entries[i].kill();
        }
    }

    /** Loads the tiles and sprites again after unloadMap. */
    public void reloadMap() {
        init();
        if (player != null) {
            player.move(player.direction, false);
        }
    }

    /** The name of the entry to mark. */
    public void setTarget(String name) {
        target = name;
    }

    /** 1 marks the target entry with the pointer, 0 shows no mark. */
    public void setTargetMode(int mode) {
        targetMode = mode;
    }

    /**
     * Animates the party, loading the sprite of a member who joined on this map, and the entries,
     * lets entries wander on a dynamic map and follows the camera actor.
     */
    public void tick() {
        if (suspended) {
            return;
        }
        for (int i = 0; i < GameCanvas.party.length; i++) {
            Hero h = GameCanvas.party[i];
            if (h.npcInfo == null) {
                h.load();
                h.move(h.direction, false);
            }
            h.tick();
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i].tick();
            if (GameCanvas.flags[2] && GameCanvas.currentScene == null) {
                entries[i].wander();
            }
        }
        follow();
    }

    /** While the camera follows an actor, centres the view on it within the map. */
    private void follow() {
        Actor a;
        if (GameCanvas.cameraMode != 1 || (a = findActor(GameCanvas.cameraActorId)) == null) {
            return;
        }
        viewX = Math.max(0, Math.min(a.x + 8 - main.GameCanvas.halfWidth, getWidth() - main.GameCanvas.screenWidth));
        viewY = Math.max(0, Math.min(a.y - 8 - main.GameCanvas.halfHeight, getHeight() - main.GameCanvas.screenHeight));
    }

    /** Draws the tiles, then entries and party from top to bottom, each standing on its tile. */
    public void paint(Graphics g, int drawX, int drawY) {
        g.setColor(0);
        g.fillRect(drawX, drawY, width, height);
        if (tileset != null) {
            int cells = tileset.getWidth() >> 4;
            for (int ty = Math.max(0, viewY >> 4); ty < rows && (ty << 4) < viewY + height; ty++) {
                for (int tx = Math.max(0, viewX >> 4); tx < columns && (tx << 4) < viewX + width; tx++) {
                    int cell = (tiles[ty * columns + tx] & 0x7f) % cells;
                    g.drawRegion(tileset, cell << 4, 0, 16, 16, 0, drawX + (tx << 4) - viewX, drawY + (ty << 4) - viewY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        Actor[] sprites = new Actor[entries.length + GameCanvas.party.length];
        int n = 0;
        for (int i = 0; i < entries.length; i++) {
            sprites[n++] = entries[i];
        }
        for (int i = GameCanvas.party.length - 1; i >= 0; i--) {
            sprites[n++] = GameCanvas.party[i];
        }
        for (int i = 1; i < n; i++) {
            Actor a = sprites[i];
            int j = i - 1;
            for (; j >= 0 && sprites[j].y > a.y; j--) {
                sprites[j + 1] = sprites[j];
            }
            sprites[j + 1] = a;
        }
        for (int i = 0; i < n; i++) {
            Actor a = sprites[i];
            a.paint(g, drawX + a.x - viewX + 8, drawY + a.y - viewY + 16);
            if (targetMode == 1 && a.name != null && a.name.equals(target) && GameCanvas.statusIcon != null) {
                g.drawImage(GameCanvas.statusIcon, drawX + a.x - viewX + 8, drawY + a.y - viewY + 16 - a.height,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }
}
