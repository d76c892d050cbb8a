/*
 * Models a party unit that walks the map, levels up and fights. handleInput moves it tile by tile
 * from keypad input, drags following party members along and starts scenes, events or battles when
 * the leader finishes a step or presses 5. Level, experience and the attributes array feed getters
 * that add equipped gear and socketed items, and those totals feed damage, turn-gauge and percent
 * calculations. Status bits, timed bonuses and the turn gauge hold battle state. toBytes and
 * loadState write and read the same field order, while loadBasics builds a unit from the class
 * tables.
 */
package app.state;

import game.task.Cursor;
import app.util.Util;
import items.Consumable;
import items.Equipment;
import items.Item;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import app.screen.BattleScreen;

/** Playable / combat-ready unit (stats, gear, bonuses, status flags). */
public class Hero extends Actor {
    /**
     * One row per class id, read by skillAtLevel as levelSkills[id][level - starting level]. It
     * starts null and must be filled before any level gain, since skillAtLevel dereferences it.
     */
    public static short[][] levelSkills = null;

    /**
     * Per class: base exp, starting attributes 3 and 5, unused, starting attributes 8, 9, 10 and 11,
     * exp per level, starting level.
     */
    private static short[][] classStats = new short[][]{
        { 0x83, 0xf3, 0x55, 0x1, 0x18, 0xc, 0xc, 0x1c, 0x5b,
                                                                            0x1 },
                                        { 0x85, 0xc1, 0x73, 0x1, 0x8, 0x7, 0x13,
                                                                            0x1d, 0x5d, 0x1 },
                                        { 0x7a, 0xda, 0x5c, 0x1, 0x13, 0xa, 0xf,
                                                                            0x1f, 0x59, 0x1 },
                                        { 0x95, 0xcf, 0x59, 0x1, 0x1e, 0xa, 0xc,
                                                                            0x1b, 0x5b, 0x1 }
    };
    /**
     * Indexed by stat number. Slots 0 and 1 stay unused because getStat and setStat route them to
     * level and experience. Slot 2 is read by isDead and slot 4 is bounded by getMaxMp. Slots 3
     * and 5 are the bases of getMaxHp and getMaxMp, and slots 8 to 11 the bases of attack,
     * defense, intellect and speed.
     */
    protected int[] attributes = new int[14];

    /**
     * Labels for the six slots of equipped, in slot order; the static block assigns the array
     * again when the class loads.
     */
    public static String[] slotNames = new String[] { "武器", "头部", "身体",
                                                                            "脚部", "饰品", "饰品" };
    /** Item type each equipment slot accepts. */
    public static final byte[] slotRequirements;

    /**
     * Direction at the last completed tile step, copied from direction in handleInput. Followers
     * turn to the savedDirection of the member ahead of them. The initial 4 is the value
     * keyToDirection uses for no direction.
     */
    private byte savedDirection = 4;

    /**
     * A positive updateStatus replaces this value rather than adding bits. statusName recognises
     * only single-bit values.
     */
    private short statusFlags = 0;
    /**
     * Stored and returned by setStatusTurns and getStatusTurns; nothing in this class counts it
     * down.
     */
    private int statusTurns = 0;

    /**
     * bonusDurations holds the matching turn counts, and setBonus sets both together. clearBonus
     * and clearBonuses zero only the values.
     */
    public int[] bonuses = null;
    public int[] bonusDurations = null;

    /**
     * Item ids per slot, with -1 for empty. getItemAt resolves them on every read, so an id must
     * still resolve in the global item store for its stats to count.
     */
    private int[] equipped = null;

    /**
     * Takes the values 0, 4, 8 and 12 within one tile step and is reset to 0 at 16 or when a new
     * step begins.
     */
    private byte stepProgress = 0;

    /**
     * setInParty compares against this flag, so gear moves only on a real change. loadState writes
     * the flag directly without moving any gear.
     */
    private boolean inParty = false;

    /**
     * Serialized by toBytes. setInParty clears it when joining while three or more fighting
     * members exist.
     */
    public boolean fighting = true;

    /**
     * setLevel and setExperience keep level at 60 or below. experience is the amount gathered
     * toward expForNextLevel, and setLevel zeroes it.
     */
    protected int level = 1;
    protected int experience = 0;

    /**
     * Sums of the equipped items' hpRegenPercent and mpRegenPercent, kept current by equipItem and
     * unequipSlot. loadState and loadBasics do not recompute them.
     */
    public int hpRegenPercent = 0;
    public int mpRegenPercent = 0;
    public int equipChanges = 0;

    private String nickname = "";

    public byte rank = 0;
    public byte tier = 0;

    /**
     * Item objects of type 12 gained on level-up or loaded by id. toBytes stores only their ids.
     */
    private Vector skills = new Vector();

    /**
     * getSpeed() is where resetTurnGauge starts the gauge and turnGaugeFull is its ceiling.
     * getTurnGaugePercent maps the span between the two to a percentage.
     */
    private int turnGauge = 0;
    private int turnGaugeFull = 150;

    /**
     * When set, calcDamageTo scales damage taken by this unit to 50 plus Util.random(50) percent.
     */
    public boolean guarding = false;

    /**
     * Bits updateStatus refuses to apply when a positive status contains no bit outside them.
     */
    public short immuneMask = 0;

    /**
     * Budget from which getFreePoints subtracts the element power of the socketed items.
     */
    public static int maxPoints = 5;

    /**
     * Integer ids resolved through GameCanvas.getEquipmentAt. Their stats add a percentage of the
     * base attributes, and their mode and multiplier give element power. The same id may appear
     * more than once.
     */
    private Vector items = new Vector();

    public byte faction = 1;

    /**
     * Compares statusFlags against exact single-bit values, so a value with two bits set returns
     * the empty string.
     */
    public final String statusName() {
        switch (statusFlags) {
            case 0x1:
                return "中毒";
            case 0x2:
                return "封魔";
            case 0x4:
                return "黑暗";
            case 0x8:
                return "混乱";
            case 0x10:
                return "麻痹";
            case 0x20:
                return "封技";
            case 0x40:
                return "死亡";
            default:
        }
        return "";
    }

    /**
     * Starts with every slot at -1, the value getEquipped, indexOfEquipped and unequipSlot treat
     * as no item, and with all three bonuses at zero.
     */
    public Hero() {
        super((byte) 6);
        width = 20;
        height = 32;

        equipped = new int[6];
        for (int i = 0; i < equipped.length; i++) {
            equipped[i] = -1;
        }
        // Bonus slots: 0 adds to attack, 1 to defense, 2 to speed.
        bonuses = new int[3];
        bonusDurations = new int[3];
    }

    /**
     * Returns at once while GameCanvas.currentScene is set, so walking halts during any scene.
     * Otherwise one call handles up to three phases. Key 5 while idle interacts with the tile
     * ahead. A held direction key while idle turns the hero or starts a step. While stepping, the
     * step advances, and at its end the code checks for scenes, events and battles.
     */
    public final void handleInput(int pressedKey, int heldKey) {
        if (GameCanvas.currentScene != null) {
            return;
        }
        // A non-zero pending means standing still between steps. The tile checked is one step in
        // the facing direction: 0 and 1 change x, 2 and 3 change y.
        if (pressedKey == Canvas.KEY_NUM5 && pending != 0) {
            int dx = getX();
            int dy = getY();
            byte dir = direction;
            switch (dir) {
                case 0:
                    dx++;
                    break;
                case 1:
                    dx--;
                    break;
                case 2:
                    dy++;
                    break;
                case 3:
                    dy--;
            }

            MapEntry entry = GameCanvas.mapScreen.findEntryAt(dx, dy, true);
            Cursor scene = null;
            if (entry == null) {
                scene = null;
            } else if (entry.type == 1 && entry.triggerable) {
                // An unlocked entry with a facing from 0 to 7 is turned back toward the hero
                // through Actor.opposite before its scene is looked up by targetId.
                if (!entry.locked && entry.facing >= 0 && entry.facing <= 7) {
                    entry.move(
                                                                            Actor.opposite(dir),
                                                                            false);
                }
                scene = GameCanvas.mapScreen.getCursor(entry.targetId);
            } else {
                System.out.println(entry.type);
            }
            // Assigned even when null, so pressing 5 on nothing clears the scene and this call
            // ends without starting a step.
            GameCanvas.currentScene = scene;
            return;
        }
        if (pending != 0) {
            byte dir = keyToDirection(heldKey);
            // A held key that matches the current facing starts a step only when canMove allows
            // it. Any other direction only turns the hero, so walking in a new direction starts
            // one call later.
            if (dir != 4) {
                if (direction == dir
                                                                        && canMove(direction)) {
                    pending = 0;
                    stepProgress = 0;
                    move(direction, true);
                } else {
                    setDirection(dir);
                    move(dir, false);
                }
            }
        }

        if (pending == 0) {
            // A step advances stepProgress by 4 per call, so one tile takes four calls before the
            // counter reaches 16.
            if (stepProgress < 16) {
                // Followers are moved in the same call as the leader's step, so the party shifts
                // together while the leader's stepProgress advances.
                step(direction);
                stepProgress += 4;
                if (GameCanvas.partyFollows) {
                    Actor prev = null;
                    Actor cur = null;
                    int dist = 0;
                    // Every entry of GameCanvas.party must be a Hero because of the casts.
                    // Each member follows the one ahead once their Manhattan distance exceeds 16,
                    // using that member's savedDirection: the direction it had at the last tile
                    // boundary, not its current one.
                    for (int i = 1; i < GameCanvas.party.length; i++) {
                        prev = GameCanvas.party[i - 1];
                        cur = GameCanvas.party[i];
                        dist = Math
                                                                                .abs(prev.x
                                                                                                                                                        - cur.x)
                                                                                        + Math.abs(prev.y
                                                                                                                                                        - cur.y);
                        if (dist > 16) {
                            if (cur.direction != ((Hero) prev).savedDirection) {
                                cur.setDirection(((Hero) prev).savedDirection);
                            }
                            cur.move(cur.direction, true);
                            cur.step(cur.direction);
                        }
                    }
                }
            }

            // At a tile boundary, each member's current direction becomes its savedDirection,
            // which the followers read during the next step.
            if (stepProgress >= 16) {
                stepProgress = 0;
                for (int i = 0; i < GameCanvas.party.length; i++) {
                    ((Hero) GameCanvas.party[i]).savedDirection = GameCanvas.party[i].direction;
                }

                // Walking stops at the boundary when the key is released or changed, or the next
                // tile is blocked. Otherwise pending stays 0 and the next call continues straight
                // on.
                if (heldKey == 0
                                                                        || keyToDirection(heldKey) != direction
                                                                        || !canMove(direction)) {
                    for (int i = 0; i < GameCanvas.party.length; i++) {
                        GameCanvas.party[i]
                                                                                                .move(GameCanvas.party[i].direction, false);
                    }
                    pending = 1;
                }

                // A cursor at the new tile with filter 2 comes first. When one exists, the whole
                // party stops and the event and battle checks are skipped.
                Cursor c = GameCanvas.mapScreen.cursorAt(getX(), getY(), (byte) 2);
                GameCanvas.currentScene = c;
                if (c != null) {
                    for (int i = 0; i < GameCanvas.party.length; i++) {
                        GameCanvas.party[i]
                                                                                                .move(GameCanvas.party[i].direction, false);
                    }
                    pending = 1;
                    return;
                }
                Actor leader = GameCanvas.party[0];
                // The search box is 48 by 48, starting 16 left of and above the leader. Example: a
                // leader at (64, 32) gives a box from (48, 16) to (96, 64).
                int left = leader.x - 16;
                int top = leader.y - 16;
                boolean triggered = false;

                if (GameCanvas.mapScreen != null) {
                    if (GameCanvas.currentScene == null) {
                        MapEntry entry = GameCanvas.mapScreen.findEntryIn(left, top, 48, 48, 3);
                        if (entry != null) {
                            // Kind 1 starts a map event and counts only if startEvent returns a
                            // scene. Kind 2 queues a battle built from the entry unless the entry
                            // has already triggered. Other kinds do nothing.
                            switch (entry.kind) {
                                case 1:
                                    GameCanvas.currentScene = GameCanvas.mapScreen
                                                                                                                .startEvent(entry);
                                    if (GameCanvas.currentScene != null) {
                                        triggered = true;
                                    }
                                    break;
                                case 2:
                                    if (!entry.triggered) {
                                        main.GameCanvas.instance.scene.setNext(BattleScreen.fromSource(entry));
                                        triggered = true;
                                    }
                            }
                        }

                        if (triggered) {
                            for (int i = 0; i < GameCanvas.party.length; i++) {
                                GameCanvas.party[i]
                                                                                                                        .move(
                                                                                                                                GameCanvas.party[i].direction,
                                                                                                                                false);
                            }
                            pending = 1;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps keypad 2, 4, 6 and 8 to directions 3, 1, 0 and 2, matching the offsets used for key 5
     * and in canMove. Any other code yields 4, which handleInput treats as no direction.
     */
    private static byte keyToDirection(int keycode) {
        switch (keycode) {
            case Canvas.KEY_NUM2:
                return 3;
            case Canvas.KEY_NUM4:
                return 1;
            case Canvas.KEY_NUM6:
                return 0;
            case Canvas.KEY_NUM8:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Tests the position 16 units away in the given direction through mapScreen.isWalkable.
     * Direction 4, or any value outside 0 to 3, is never walkable.
     */
    private boolean canMove(int dir) {
        switch (dir) {
            case 0:
                return GameCanvas.mapScreen.isWalkable(x + 16, y);
            case 1:
                return GameCanvas.mapScreen.isWalkable(x - 16, y);
            case 2:
                return GameCanvas.mapScreen.isWalkable(x, y + 16);
            case 3:
                return GameCanvas.mapScreen.isWalkable(x, y - 16);
            default:
                return false;
        }
    }

    /**
     * Indices 0 and 1 read level and experience instead of the array. Any index outside 0 to 13
     * returns 0.
     */
    public final int getStat(int idx) {
        if (idx < 0 || idx >= attributes.length) {
            return 0;
        }
        switch (idx) {
            case 0:
                return level;
            case 1:
                return experience;
            default:
                return attributes[idx];
        }
    }

    /**
     * Index 0 goes through setLevel and index 1 through setExperience, so setting either one
     * applies the growth rules. Every other index is clamped by setAttribute.
     */
    public final void setStat(byte idx, int v) {
        switch (idx) {
            case 0:
                setLevel(v);
                break;
            case 1:
                setExperience(v);
                break;
            default:
                setAttribute(idx, v);
        }
    }

    /**
     * Adds to the current value. For index 1 this can gain several levels in one call. For index 0
     * a negative delta has no effect, because setLevel ignores targets below level + 1.
     */
    public final void addStat(byte idx, int delta) {
        switch (idx) {
            case 0:
                setLevel(level + delta);
                break;
            case 1:
                setExperience(experience + delta);
                break;
            default:
                setAttribute(idx, getStat(idx) + delta);
        }
    }

    /**
     * Attributes 0 and 1 live in level and experience, so they are never written here. Attribute 2
     * is bounded by getMaxHp(), attribute 4 by getMaxMp(), attribute 6 by 100, and the
     * rest by 99999. isDead reads attribute 2, so its lower bound of 0 is what marks the unit
     * dead.
     */
    private void setAttribute(byte idx, int value) {
        if (idx < 0 || idx >= attributes.length) {
            return;
        }
        if (idx == 1) {
            return;
        }
        if (idx == 0) {
            return;
        }
        switch (idx) {
            case 2:
                attributes[idx] = Util.clamp(0, value, getMaxHp(), 0);
                break;
            case 4:
                attributes[idx] = Util.clamp(0, value, getMaxMp(), 0);
                break;
            case 6:
                attributes[idx] = Util.clamp(0, value, 100, 0);
                break;
            default:
                attributes[idx] = Util.clamp(0, value, 99999, 0);
        }
    }

    /**
     * The experience needed rises linearly from the class base. Example for class 0 at level 3:
     * base 131 plus (3 - 1) times 91 gives 313.
     */
    public final int expForNextLevel() {
        return classStats[id][0] + (level - classStats[id][9])
                                                                        * classStats[id][8];
    }

    /**
     * The argument is the new experience total, not an amount to add: setStat passes it through
     * unchanged and addStat passes experience + delta. Nothing changes and false is returned when
     * GameCanvas.checkFailed0() is true or the level is already 60 or more. True means at least
     * one level was gained.
     */
    private boolean setExperience(int total) {
        if (GameCanvas.checkFailed0()) {
            return false;
        }
        int exp = total;
        if (total > 2147483647) {
            exp = 2147483647;
        } else if (total < 0) {
            exp = 0;
        }

        if (level >= 60) {
            return false;
        }
        // Leftover experience carries into the next level. Example for class 0 at level 1 with a
        // total of 300: 300 minus 131 leaves 169 at level 2, where 222 is needed, so the loop
        // stops and experience becomes 169.
        int next = expForNextLevel();
        if (exp >= next) {
            while (exp >= next && level < 60) {
                exp -= next;
                // addStat raises the level through setLevel, which zeroes experience and refills
                // health and magic. Growth and the skill for the new level are applied after the
                // raise, and the local exp later overwrites the zeroed experience.
                addStat((byte) 0, 1);
                next = expForNextLevel();
                applyLevelGrowth(level);
                addSkill(skillAtLevel(level));
            }
            experience = exp;
            return true;
        } else {
            experience = exp;
            return false;
        }
    }

    /**
     * Level lvl maps to levelSkills[id][lvl - starting level]. Outside the row it returns -1,
     * which addSkill then ignores.
     */
    public final short skillAtLevel(int lvl) {
        int idx = 0;
        // Example: with a starting level of 1, level 2 reads index 1 of the class row.
        if ((idx = lvl - classStats[id][9]) >= 0
                                                                        && idx < levelSkills[id].length) {
            return levelSkills[id][idx];
        }
        return -1;
    }

    /**
     * Attribute 11 grows on every even level for classes 0, 2 and 3, and on two levels out of
     * every three for class 1. Class 3's attribute 5 alternates between 3 and 4. Attributes 2 and
     * 4 are then refilled to the new caps. An unknown id gains nothing.
     */
    private void applyLevelGrowth(int currentLevel) {
        switch (id) {
            case 0:
                attributes[3] += 44;
                attributes[5] += 4;
                attributes[8] += 7;
                attributes[9] += 5;
                attributes[11] += currentLevel % 2 == 0 ? 1 : 0;
                attributes[10] += 2;
                break;
            case 1:
                attributes[3] += 32;
                attributes[5] += 7;
                attributes[8] += 4;
                attributes[9] += 3;
                // Class 1 gains a point when the level modulo 3 is 0 or 1, for example at levels 3
                // and 4 but not at 5.
                attributes[11] += currentLevel % 3 < 2 ? 1 : 0;
                attributes[10] += 4;
                break;
            case 2:
                attributes[3] += 38;
                attributes[5] += 5;
                attributes[8] += 6;
                attributes[9] += 4;
                attributes[11] += currentLevel % 2 == 0 ? 1 : 0;
                attributes[10] += 3;
                break;
            case 3:
                attributes[3] += 40;
                // Even levels give 3 and odd levels give 4, so two consecutive levels add 7.
                attributes[5] += currentLevel % 2 == 0 ? 3 : 4;
                attributes[8] += 7;
                attributes[9] += 5;
                attributes[11] += currentLevel % 2 == 0 ? 1 : 0;
                attributes[10] += 2;
                break;
            default:
                return;
        }

        // The caps include equipped and socketed items, so the refill uses the new base plus gear.
        attributes[2] = getMaxHp();
        attributes[4] = getMaxMp();
    }

    private void setLevel(int target) {
        // Targets below level + 1 are ignored, so this method never lowers the level.
        if (target < level + 1) {
            return;
        }
        if (target <= 0) {
            target = 1;
        } else if (target > 60) {
            target = 60;
        }

        for (int i = level + 1; i < target; i++) {
            applyLevelGrowth(i);
            addSkill(skillAtLevel(i));
        }
        // Experience restarts at zero on every accepted change. setExperience replaces it
        // afterwards with the leftover amount.
        experience = 0;
        level = target;
        // Refilling through setStat clamps health and magic to the caps that include gear.
        setStat((byte) 2, getMaxHp());
        setStat((byte) 4, getMaxMp());
    }

    /**
     * Mode 0 adds, mode 1 sets, and any other mode changes nothing.
     */
    public final void changeStat(byte mode, byte stat, short amount) {
        switch (mode) {
            case 0:
                addStat(stat, amount);
                break;
            case 1:
                setStat(stat, amount);
            default:
                break;
        }
    }

    public final boolean isInParty() {
        return inParty;
    }

    /**
     * Returns early when the state is unchanged, so gear is never moved twice. Joining clears
     * fighting once three or more units are visible. Joining also equips the items recorded in
     * GameCanvas.heroGear for this id, when addItemById returns a value from 0 to 255.
     */
    public final void setInParty(boolean on) {
        if (inParty == on) {
            return;
        }
        if (on) {
            Hero[] hs = GameCanvas.getFightingMembers();
            if (fighting && hs != null && hs.length >= 3) {
                fighting = false;
            }
        }

        inParty = on;
        if (on) {
            int itemId = 0;
            // Each of the six slots is restored from heroGear. addItemById is called with a count
            // of 1, and its result is used as the slot's item id.
            for (int i = 0; i < 6; i++) {
                if ((itemId = GameCanvas.addItemById(
                                                                                GameCanvas.heroGear[id][i],
                                                                                1)) >= 0
                                                                        && itemId < 256) {
                    equipItem(itemId, i);
                }
            }
            return;
        }
        Item item = null;
        // Leaving records each equipped item's id in heroGear, or -1 for an empty slot. It calls
        // GameCanvas.removeItems with a count of 1 for the item, then empties every slot so
        // hpRegenPercent and mpRegenPercent are reduced.
        for (int i = 0; i < 6; i++) {
            if ((item = GameCanvas
                                                                .getItemAt(equipped[i])) == null) {
                GameCanvas.heroGear[id][i] = -1;
            } else {
                GameCanvas.heroGear[id][i] = item.id;
                GameCanvas.removeItems(equipped[i], 1);
            }
            unequipSlot(i);
        }
    }

    public final int getTurnGaugePercent() {
        int maxhp = getSpeed();
        int percent = 0;
        // Example with speed 50 and the default full value of 150: a gauge of 100 gives 50 * 100 /
        // 100 = 50. There is no lower bound, and getSpeed() must differ from turnGaugeFull, or the
        // division throws.
        if ((percent = (turnGauge - maxhp) * 100 / (turnGaugeFull - maxhp)) > 100) {
            percent = 100;
        }
        return percent;
    }

    /**
     * Places the gauge at the unit's speed, which getTurnGaugePercent reports as 0.
     */
    public final void resetTurnGauge() {
        turnGauge = getSpeed();
    }

    /**
     * Adds a random amount with no ceiling check, so the gauge can pass turnGaugeFull until
     * advanceTurnGauge caps it. getTurnGaugePercent reports at most 100 in the meantime.
     */
    public final void addRandomTurnGauge() {
        turnGauge += Util.random(50);
    }

    /**
     * Recovers 4 per call and never rises above turnGaugeFull.
     */
    public final void advanceTurnGauge() {
        turnGauge += 4;
        if (turnGauge > turnGaugeFull) {
            turnGauge = turnGaugeFull;
        }
    }

    public final boolean isTurnGaugeFull() {
        if (turnGauge >= turnGaugeFull) {
            return true;
        }
        return false;
    }

    /**
     * Reads only attribute 2. Bit 0x40 of statusFlags is not consulted.
     */
    public final boolean isDead() {
        if (attributes[2] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * The field order must match loadState exactly. Equipped ids are written with writeByte and
     * read back through Util.decodeId. Item ids pass through Util.encodeId, and both counts are
     * single bytes. Attributes are written as shorts, so values outside the short range do not
     * come back unchanged.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bout);
        try {
            dos.writeShort(id);
            dos.writeUTF(name);
            dos.writeUTF(nickname);
            dos.writeShort(level);
            dos.writeBoolean(inParty);
            dos.writeShort(attributes[2]);
            dos.writeShort(attributes[4]);
            dos.writeShort(attributes[6]);
            dos.writeUTF(spriteName);
            dos.writeByte(rank);
            dos.writeByte(tier);
            dos.writeInt(experience);
            dos.writeBoolean(fighting);
            dos.writeByte(faction);
            dos.writeShort(attributes[3]);
            dos.writeShort(attributes[5]);
            dos.writeShort(attributes[8]);
            dos.writeShort(attributes[10]);
            dos.writeShort(attributes[9]);
            dos.writeShort(attributes[11]);
            dos.writeShort(attributes[12]);
            for (int e = 0; e < equipped.length; e++) {
                dos.writeByte(equipped[e]);
            }
            dos.writeByte(items.size());
            for (int i = 0; i < items.size(); i++) {
                dos.writeByte(Util.encodeId(((Integer) items
                                                                                                .elementAt(i)).intValue()));
            }
            dos.writeByte(skills.size());
            for (int j = 0; j < skills.size(); j++) {
                dos.writeShort(((Consumable) skills
                                                                                                .elementAt(j)).id);
            }
            // Returns the bytes on success. On an IOException the trace is printed and null is
            // returned, and both streams are closed in either case.
            return bout.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.close(bout);
            Util.close(dos);
        }
        return null;
    }

    /**
     * Reads the toBytes layout into this unit. Items and skills are appended to the existing
     * vectors, so the unit should start with empty ones, as a new Hero does. Skill ids with no
     * matching item are dropped. Any exception stops reading and keeps the fields read so far.
     */
    public final void loadState(DataInputStream dis) {
        try {
            id = dis.readShort();
            name = dis.readUTF();
            nickname = dis.readUTF();
            level = dis.readShort();
            inParty = dis.readBoolean();
            attributes[2] = dis.readShort();
            attributes[4] = dis.readShort();
            attributes[6] = dis.readShort();
            spriteName = dis.readUTF();
            rank = dis.readByte();
            tier = dis.readByte();
            experience = dis.readInt();
            fighting = dis.readBoolean();
            faction = dis.readByte();
            attributes[3] = dis.readShort();
            attributes[5] = dis.readShort();
            attributes[8] = dis.readShort();
            attributes[10] = dis.readShort();
            attributes[9] = dis.readShort();
            attributes[11] = dis.readShort();
            attributes[12] = dis.readShort();
            for (int i = 0; i < equipped.length; i++) {
                equipped[i] = Util.decodeId(dis.readByte());
            }
            byte count = dis.readByte();
            for (int j = 0; j < count; j++) {
                items.addElement(new Integer(Util
                                                                                                .decodeId(dis.readByte())));
            }
            count = dis.readByte();
            for (int k = 0; k < count; k++) {
                Item skill = GameCanvas.getItemById(dis.readShort());
                if (skill != null) {
                    skills.addElement(skill);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a shorter layout than loadState: id, names, sprite, party flag, level, rank, tier
     * and faction. Level is first reset to the class's starting level and the starting attributes
     * are taken from classStats. Only then does setStat raise it to lv, applying growth and skills
     * on the way. A level at or below the starting level is ignored. Health and magic start full.
     */
    public void loadBasics(DataInputStream dis) throws IOException {
        id = dis.readShort();
        name = dis.readUTF();
        nickname = dis.readUTF();
        spriteName = dis.readUTF();
        // setInParty runs before the class stats are set, so joining equips the stored gear first,
        // and the caps computed below already include it.
        setInParty(dis.readBoolean());
        short lv = dis.readShort();
        level = classStats[id][9];
        attributes[3] = classStats[id][1];
        attributes[5] = classStats[id][2];
        attributes[8] = classStats[id][4];
        attributes[9] = classStats[id][5];
        attributes[10] = classStats[id][6];
        attributes[11] = classStats[id][7];
        setStat((byte) 0, lv);
        // Refilling here sets health and magic to the caps even when setLevel returned without
        // changing the level.
        setStat((byte) 2, getMaxHp());
        setStat((byte) 4, getMaxMp());
        rank = dis.readByte();
        tier = dis.readByte();
        faction = dis.readByte();
    }

    /**
     * The result is the negated advantage, so a strong hit comes out negative and callers subtract
     * it. Elements form the cycle 1 > 2 > 4 > 8 > 1: beats is the element attackElement overcomes and
     * weaknessElement the one that overcomes it. A null unit or baseDmg 0 yields 0.
     */
    public static int calcDamage(int attackElement, int baseDmg, Hero attacker, Hero target) {
        if (target == null || attacker == null || baseDmg == 0) {
            return 0;
        }
        int advantage = 0;
        int beats = 0;
        switch (attackElement) {
            case 1:
                beats = 2;
                break;
            case 2:
                beats = 4;
                break;
            case 4:
                beats = 8;
                break;
            case 8:
                beats = 1;
        }

        int weaknessElement = 0;
        switch (attackElement) {
            case 1:
                weaknessElement = 8;
                break;
            case 2:
                weaknessElement = 1;
                break;
            case 4:
                weaknessElement = 2;
                break;
            case 8:
                weaknessElement = 4;
        }

        // Example for element 0 with baseDmg 10, an attacker attribute 10 of 5 and a target
        // attribute 10 of 4: -(10 + 10 - 4) gives -16 before the final scaling.
        if (attackElement == 0) {
            advantage = -(baseDmg + (attacker
                                                                                .getStat(10) << 1) - target
                                                                                                                                                .getStat(10));
        } else {
            // Example with baseDmg 10, an attacker attribute 10 of 5 and a target attribute 10 of
            // 4: advantage starts at 20. With a weakness score of 6 and a beats score of 0, 20 +
            // 20 * 6 * 3 / 2 - 0 - 4 gives 196, which is negated to -196.
            advantage = baseDmg + (attacker.getStat(10) << 1);
            advantage = -(advantage + advantage
                                                                                        * target.getElementScore((byte) weaknessElement)
                                                                                        * 3 / 2 - advantage
                                                                                        * target.getElementScore((byte) beats)
                                                                                        - target.getStat(10));
        }

        // The percentage applies to the value itself. With Util.bonusPercent(10) at 20, -16
        // becomes -16 + (-320 / 100) = -19, because integer division rounds toward zero.
        advantage += advantage * Util.bonusPercent(10) / 100;
        return advantage;
    }

    public int getAttack() {
        int atk = getStat(8);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            atk += item == null ? 0 : ((Equipment) item).attack;
        }

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            // Socketed items scale the base attribute, not the total. A base of 40 with an item
            // attack of 25 adds 40 * 25 / 100 = 10, while equipped gear adds its attack as a flat
            // amount.
            atk += ec == null ? 0 : attributes[8] * ec.attack / 100;
        }

        atk += bonuses[0];
        return atk;
    }

    /**
     * The same sum as getAttack but without the equipped gear and bonuses[0].
     */
    public final int getAttackFromItems() {
        int atk = getStat(8);

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            atk += ec == null ? 0 : attributes[8] * ec.attack / 100;
        }

        return atk;
    }

    /**
     * The defense counterpart of getAttackFromItems: base attribute 9 plus each socketed item's
     * percentage, without gear or bonuses[1].
     */
    public final int getDefenseFromItems() {
        int def = getStat(9);

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            def += ec == null ? 0 : attributes[9] * ec.defense / 100;
        }

        return def;
    }

    /**
     * Base attribute 9, plus flat gear defense, plus percentages from socketed items, plus
     * bonuses[1].
     */
    public int getDefense() {
        int def = getStat(9);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            def += item == null ? 0 : ((Equipment) item).defense;
        }

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            def += ec == null ? 0 : attributes[9] * ec.defense / 100;
        }

        def += bonuses[1];
        return def;
    }

    /**
     * Speed also sets the start point and span of the turn gauge, so gear that changes speed
     * shifts what getTurnGaugePercent reports.
     */
    public int getSpeed() {
        int speed = getStat(11);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            speed += item == null ? 0 : ((Equipment) item).speed;
        }
        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            speed += ec == null ? 0 : attributes[11] * ec.speed / 100;
        }

        speed += bonuses[2];
        return speed;
    }

    /**
     * No bonus slot applies here. calcDamage reads the raw attribute 10, not this total.
     */
    public final int getIntellect() {
        int intellect = getStat(10);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            intellect += item == null ? 0 : ((Equipment) item).intellect;
        }
        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            intellect += ec == null ? 0 : attributes[10] * ec.intellect / 100;
        }

        return intellect;
    }

    /**
     * setAttribute and applyLevelGrowth bound health by this total. Removing gear lowers the cap,
     * but current health stays above it until the next write to attribute 2.
     */
    public final int getMaxHp() {
        int maxHp = getStat(3);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            maxHp += item == null ? 0 : ((Equipment) item).maxHpBonus;
        }

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            maxHp += ec == null ? 0 : attributes[3] * ec.maxHpBonus / 100;
        }

        return maxHp;
    }

    /**
     * The magic counterpart of getMaxHp. It bounds attribute 4 in setAttribute and sets the refill
     * value after level growth.
     */
    public final int getMaxMp() {
        int maxMp = getStat(5);

        Object item = null;
        for (int i = 0; i < equipped.length; i++) {
            item = getEquipped(i);
            maxMp += item == null ? 0 : ((Equipment) item).maxMpBonus;
        }

        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            Equipment ec = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            maxMp += ec == null ? 0 : attributes[5] * ec.maxMpBonus / 100;
        }

        return maxMp;
    }

    /**
     * A slot whose id is missing or is not equipment stays null in the result.
     */
    public final Equipment[] getEquippedItems() {
        Equipment[] result = new Equipment[equipped.length];
        Item item = null;
        for (int i = 0; i < result.length; i++) {
            if ((item = GameCanvas
                                                                        .getItemAt(equipped[i])) != null
                                                                && item.isEquipment()) {
                result[i] = (Equipment) item;
            }
        }

        return result;
    }

    /**
     * Does nothing for a bad slot or an item whose type differs from slotRequirements[slot]. The
     * old item is unequipped first so its hpRegenPercent and mpRegenPercent are taken back out of the hero's
     * totals before the new one's are added.
     */
    public final void equipItem(int itemId, int slot) {
        if (slot < 0 || slot >= equipped.length) {
            return;
        }
        Item item = GameCanvas.getItemAt(itemId);
        if (item == null
                                                                || item.type != slotRequirements[slot]) {
            return;
        }
        unequipSlot(slot);
        equipped[slot] = itemId;
        Equipment ec = (Equipment) item;
        hpRegenPercent += ec.hpRegenPercent;
        mpRegenPercent += ec.mpRegenPercent;
        equipChanges = equipChanges;
    }

    /**
     * Only equipment subtracts its regen values, but any valid slot is set to -1, even when its id
     * no longer resolves.
     */
    public final void unequipSlot(int slot) {
        if (slot < 0 || slot >= equipped.length) {
            return;
        }
        Item item = GameCanvas.getItemAt(equipped[slot]);
        if (item != null && item.isEquipment()) {
            Equipment ec = (Equipment) item;
            hpRegenPercent -= ec.hpRegenPercent;
            mpRegenPercent -= ec.mpRegenPercent;
            equipChanges = equipChanges;
        }
        equipped[slot] = -1;
    }

    /**
     * Casts without an isEquipment check, so slots must hold equipment ids. equipItem's type check
     * is what keeps each slot to its allowed type.
     */
    public final Equipment getEquipped(int slot) {
        if (slot < 0 || slot >= equipped.length) {
            return null;
        }
        Item item = GameCanvas.getItemAt(equipped[slot]);
        return (Equipment) item;
    }

    /**
     * Each point of power in sumElementPower counts 6, and the short cast applies to the product.
     */
    private short getElementScore(byte elem) {
        return (short) (sumElementPower(elem) * 6);
    }

    /**
     * One entry per socketed item, in order. An entry is null where getItemInfo returns null.
     */
    public final Vector getInventoryItems() {
        Vector vector = new Vector();
        for (int i = 0; i < items.size(); i++) {
            vector.addElement(getItemInfo(i));
        }

        return vector;
    }

    /**
     * Only items of type 12 are accepted. The -1 from skillAtLevel, or any other type, is ignored,
     * and duplicates are not checked.
     */
    private void addSkill(short id) {
        Item skill = GameCanvas.getItemById(id);
        if (skill == null || skill.type != 12) {
            return;
        }
        skills.addElement(skill);
    }

    /**
     * Returns the live vector, so callers that change it change this unit's skills.
     */
    public final Vector getSkills() {
        return skills;
    }

    /**
     * Leaves bonusDurations untouched and does nothing when GameCanvas.checkFailed0() is true.
     */
    public final void clearBonuses() {
        if (GameCanvas.checkFailed0()) {
            return;
        }
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = 0;
        }
    }

    public final boolean updateStatus(short s) {
        if (s < 0) {
            // A negative value clears the bits of its magnitude. Example: -4 clears bit 4 and
            // keeps the others.
            statusFlags = (short) (statusFlags & (-(int) s ^ 0xffffffff));
        } else if (s == 0) {
            statusFlags = 0;
        } else {
            // A positive value is refused only when all of its bits are in immuneMask; otherwise
            // it replaces statusFlags whole. Example with immuneMask 1: a value of 1 returns
            // false, and 3 sets the flags to 3.
            if ((short) (s & (immuneMask ^ 0xffffffff)) == 0) {
                return false;
            }
            statusFlags = s;
        }
        return true;

    }

    public final void setStatusTurns(int v) {
        statusTurns = v;
    }

    public final int getStatusTurns() {
        return statusTurns;
    }

    public final short getStatusFlags() {
        return statusFlags;
    }

    /**
     * Attributes, equipped ids, item ids and skills are copied, but the Item objects in skills are
     * shared. turnGauge, bonuses, status flags and immuneMask keep the fresh constructor values.
     */
    public final Hero copy() {
        Hero hero = new Hero();
        hero.id = id;
        hero.name = name;
        hero.nickname = nickname;
        hero.level = level;
        hero.inParty = inParty;
        hero.spriteName = spriteName;
        hero.experience = experience;

        hero.fighting = fighting;
        hero.faction = faction;
        hero.hpRegenPercent = hpRegenPercent;
        hero.mpRegenPercent = mpRegenPercent;

        hero.rank = rank;
        hero.tier = tier;

        System.arraycopy(attributes, 0, hero.attributes, 0,
                                                                        attributes.length);
        System.arraycopy(equipped, 0, hero.equipped, 0, equipped.length);

        hero.items = new Vector();
        for (int i = 0; i < items.size(); i++) {
            hero.items.addElement(items.elementAt(i));
        }

        if (skills.size() > 0) {
            for (int i = 0; i < skills
                                                                        .size(); i++) {
                hero.skills.addElement(skills.elementAt(i));
            }
        }
        return hero;
    }

    /**
     * Empty slots hold -1, so passing -1 finds the first empty slot.
     */
    public final int indexOfEquipped(int itemId) {
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first match in items, the index removeItem and getItemInfo
     * expect.
     */
    public final int indexOfItem(int itemId) {
        Integer entry = null;
        for (int j = 0; j < items.size(); j++) {
            entry = (Integer) items.elementAt(j);
            if (entry.intValue() == itemId) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Each status check tests a single bit, so several can be true at once after updateStatus
     * stores a multi-bit value.
     */
    public final boolean isDarkened() {
        if ((statusFlags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without reading the flags when GameCanvas.checkFailed1() is true.
     */
    public final boolean isParalyzed() {
        if (GameCanvas.checkFailed1()) {
            return false;
        }
        if ((statusFlags & 0x10) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isMagicSealed() {
        if ((statusFlags & 2) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isSkillSealed() {
        if ((statusFlags & 0x20) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts living units other than this one, then fills a second array in the same order and
     * picks an index with Util.random(count). Returns null when no unit qualifies. Null entries
     * are skipped, but the array itself must not be null.
     */
    public final Hero pickTarget(Hero[] heroes) {
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] != null && !heroes[i].isDead()
                                                                            && heroes[i] != this) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Hero[] candidates = new Hero[count];
        int idx = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] != null && !heroes[i].isDead()
                                                                            && heroes[i] != this) {
                candidates[idx++] = heroes[i];
            }
        }

        return candidates[Util.random(count)];
    }

    /**
     * Zeroes one value and keeps its duration; offsets outside 0 to 2 are ignored.
     */
    public final void clearBonus(int offset) {
        if (offset < 0 || offset >= bonuses.length) {
            return;
        }
        bonuses[offset] = 0;
    }

    /**
     * Offsets outside 0 to 2 are ignored. The value and duration replace the old ones rather than
     * adding to them.
     */
    public final void setBonus(int offset, int val, int duration) {
        if (offset < 0 || offset >= bonuses.length) {
            return;
        }
        bonuses[offset] = val;
        bonusDurations[offset] = duration;
    }

    public final int calcDamageTo(Hero target, boolean critical) {
        if (target == null) {
            return 0;
        }
        int dmg = getAttack() - target.getDefense();
        int element = 0;
        Equipment weapon = null;
        if ((weapon = getEquipped(0)) != null) {
            element = weapon.mode;
            dmg -= calcDamage(element, 0, this, target);
        }
        // Example with attack 60, defense 45 and Util.bonusPercent(10) at 0: damage is 15. A
        // guarding target with Util.random(50) at 20 takes 15 * 70 / 100 = 10, and a critical hit
        // doubles that to 20.
        dmg = dmg * (100 + Util.bonusPercent(10)) / 100;
        if (target.guarding) {
            dmg = dmg * (50 + Util.random(50)) / 100;
        }
        // The floor of 1 applies before doubling, so a critical hit deals at least 2.
        if (dmg <= 0) {
            dmg = 1;
        }
        if (critical) {
            dmg <<= 1;
        }
        return dmg;
    }

    /**
     * getMaxHp() must be non-zero, or the division throws. Returns 0 when
     * GameCanvas.checkFailed0() is true.
     */
    public final int getHpPercent() {
        if (GameCanvas.checkFailed0()) {
            return 0;
        }
        // Example: 45 of 120 gives 37 after integer division.
        return getStat(2) * 100 / getMaxHp();
    }

    /**
     * getMaxMp() must be non-zero, or the division throws.
     */
    public final int getMpPercent() {
        return getStat(4) * 100 / getMaxMp();
    }

    /**
     * Changes only the base cap. Current health in attribute 2 is neither raised nor clamped here.
     */
    public final void addBaseHp(int delta) {
        attributes[3] += delta;
    }

    public final void addBaseMp(int delta) {
        attributes[5] += delta;
    }

    /**
     * Labels only the four single-bit elements. Any other value, including 0, gives the empty
     * string.
     */
    public static String elementName(int element) {
        switch (element) {
            case 1:
                return "风";
            case 2:
                return "土";
            case 4:
                return "水";
            case 8:
                return "火";
            default:
                return "";
        }
    }

    /**
     * Adds the multiplier of each socketed item whose mode equals the element. An empty list
     * returns 0 at once.
     */
    public final int sumElementPower(byte element) {
        if (items.size() == 0) {
            return 0;
        }
        int add = 0;
        Equipment gem = null;
        for (int i = 0; i < items.size(); i++) {
            Integer ii = (Integer) items.elementAt(i);
            gem = GameCanvas
                                                                        .getEquipmentAt(ii.intValue());
            if (gem != null && gem.mode == element) {
                add += gem.multiplier;
            }
        }

        return add;
    }

    /**
     * Example with maxPoints 5 and socketed items of power 2 in element 1 and power 1 in element
     * 8: 5 - 3 leaves 2. The result goes negative when the items exceed the budget.
     */
    public final int getFreePoints() {
        int totalPoints = (sumElementPower((byte) 2)
                                                                                        + sumElementPower((byte) 8))
                                                                        + sumElementPower((byte) 4)
                                                                        + sumElementPower((byte) 1);
        return maxPoints - totalPoints;
    }

    /**
     * Returns one colour value for each of the four elements and a shared default for any other
     * input.
     */
    public static int elementColor(byte element) {
        switch (element) {
            case 1:
                return 65280;
            case 2:
                return 16776960;
            case 4:
                return 255;
            case 8:
                return 16711680;
            default:
                return 16777215;
        }
    }

    /**
     * Ids that getEquipmentAt cannot resolve are dropped, so each stored id resolved at the time
     * it was added.
     */
    public final void addItem(int id) {
        Equipment ec = GameCanvas.getEquipmentAt(id);
        if (ec == null) {
            return;
        }

        items.addElement(new Integer(id));
    }

    /**
     * Indices outside the list are ignored, and later entries shift down by one.
     */
    public final void removeItem(int idx) {
        if (idx < 0 || idx >= items.size()) {
            return;
        }
        items.removeElementAt(idx);
    }

    /**
     * Returns null when GameCanvas.checkFailed1() is true, the index is out of range, or the id
     * has no consumable entry.
     */
    public final Consumable getItemInfo(int idx) {
        if (GameCanvas.checkFailed1()) {
            return null;
        }
        if (idx < 0 || idx >= items.size()) {
            return null;
        }
        Integer ii = (Integer) items.elementAt(idx);
        Equipment ec = GameCanvas.getEquipmentAt(ii
                                                                                .intValue());
        if (ec == null) {
            return null;
        }

        // The item's value field selects the consumable entry that is returned.
        return GameCanvas.getConsumable(ec.value);
    }

    /**
     * Matches when any bit of status is set in the absolute value of an equipped item's count, so
     * negative counts match as well.
     */
    public final boolean isImmuneTo(short status) {
        Equipment equipment[] = getEquippedItems();
        Equipment gear = null;
        for (int i = 0; i < equipment.length; i++) {
            gear = equipment[i];
            if (gear != null
                                                                            && gear.count != 0
                                                                            && (Math
                                                                                                                                                        .abs(gear.count) & status) != 0) {
                return true;
            }
        }

        return false;
    }

    static {
        // Assigns slotNames again with a six-entry array and gives the final slotRequirements its
        // only value. Slot i accepts item type slotRequirements[i], and the last two slots share a
        // type.
        slotNames = (new String[] {
                                                                            "\u6b66\u5668", "\u5934\u90e8",
                                                                            "\u8eab\u4f53", "\u811a\u90e8",
                                                                            "\u9970\u54c1",
                                                                            "\u9970\u54c1"
        });
        slotRequirements = (new byte[] { 0x4, 0x6, 0x7, 0x9,
                                                                        0xa, 0xa });
        maxPoints = 5;
    }
}
