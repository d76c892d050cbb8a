/*
 * Drives a fresh game through the pause menu's tabs and the merchant's shop by pressing keys on
 * the canvas, then checks hero stats, bag counts and the titles, rows, choices and messages the
 * dialogs show. Every test begins with Game.newGame(), opens a tab with tab() or the shop with
 * shop(), and moves on with keys(), which after each key waits until settled() finds the game
 * thread asleep and the top dialog ready. The readers page(), rows(), choices() and message() pull
 * what is shown out of fields fetched by name through Game.field, so they depend on those field
 * names. The tests share the static state GameCanvas holds, which is why each rebuilds it first.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.dialog.Entity;
import app.dialog.Panel2;
import app.dialog.PopupBox;
import app.screen.GameScreen;
import app.screen.TitleScene;
import app.screens.TabBar;
import app.state.GameCanvas;
import app.state.Hero;

/** The in-game menu and shop jobs, played with keys from a new game. */
public class MenuJobsTest {
    /**
     * Key codes handed to the canvas: 50, 52, 53, 54 and 56 are the MIDP codes of the number keys
     * 2, 4, 5, 6 and 8, used as up, left, fire, right and down; MENU must bring up the tab bar and
     * BACK leaves a page.
     */
    private static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, MENU = -6, BACK = -7;

    @Test
    public void magicTabAttachesStonesCastsAndRemovesThem() {
        Game.newGame();
        GameCanvas.addItemById(11, 1);
        GameCanvas.addItemById(12, 1);
        GameCanvas.addItemById(10, 1);
        Hero york = GameCanvas.party[0];
        Hero lina = GameCanvas.party[1];
        // Lowering stat 2 by 100 leaves room for the heals below to show: lina goes from 225 to
        // 125, then to 185 after the 60-point heal.
        lina.addStat((byte) 2, -100);
        york.addStat((byte) 2, -100);
        tab(0);
        assertEquals("约克", page().title);
        attach("水之石");
        // Attaching a stone adds its spell as a row showing its cost, here 5.
        assertEquals("装备魔石 |治愈术 5", rows(page(), "equipMenu"));
        select("equipMenu", "治愈术");
        keys(FIRE);
        assertEquals("使用,卸下,返回", choices());
        // FIRE takes 使用, then DOWN and FIRE aim the spell at the second hero, so lina gains 60 and
        // york's stat 4 pays the listed cost of 5.
        keys(FIRE, DOWN, FIRE);
        assertEquals(225 - 100 + 60, lina.getStat(2));
        assertEquals(89 - 5, york.getStat(4));
        attach("风之石");
        assertEquals("装备魔石 |治愈术 5|群疗术 12", rows(page(), "equipMenu"));
        int yorkHp = york.getStat(2);
        select("equipMenu", "群疗术");
        // The group spell's only target choice is 全部; lina ends at 225 because 185 plus 40 is
        // exactly that, and york's stat 4 has now paid 5 and 12.
        keys(FIRE, FIRE);
        assertEquals("全部,返回", choices());
        keys(FIRE);
        assertEquals(yorkHp + 40, york.getStat(2));
        assertEquals(225, lina.getStat(2));
        assertEquals(89 - 5 - 12, york.getStat(4));
        // Two stones fill york's stone slots, so a third is refused with the slots-full message.
        attach("火之石");
        assertEquals("魔石插槽不足!", message());
        closeMessage();
        keys(BACK);
        // Draining stat 4 by 999 makes every cast fail with 魔法不足!.
        york.addStat((byte) 4, -999);
        select("equipMenu", "治愈术");
        keys(FIRE, FIRE);
        assertEquals("魔法不足!", message());
        closeMessage();
        select("equipMenu", "群疗术");
        // The second choice, 卸下, takes the stone off and its spell row goes with it.
        keys(FIRE, DOWN, FIRE);
        assertEquals("装备魔石 |治愈术 5", rows(page(), "equipMenu"));
        assertEquals(3, york.getFreePoints());
        keys(BACK);
    }

    @Test
    public void itemTabListsFiveCategoriesUsesAndDiscards() {
        Game.newGame();
        GameCanvas.addItemById(1, 1);
        GameCanvas.addItemById(2, 1);
        GameCanvas.addItemById(5, 1);
        GameCanvas.addItemById(50, 1);
        Hero york = GameCanvas.party[0];
        Hero lina = GameCanvas.party[1];
        york.addStat((byte) 2, -100);
        lina.addStat((byte) 2, -100);
        tab(1);
        String titles = "";
        // Five RIGHT presses pass every category page and land on the first again, which shows the
        // pages wrap around.
        for (int i = 0; i < 5; i++) {
            titles += page().title;
            keys(RIGHT);
        }
        assertEquals("恢复辅助魔石装备任务", titles);
        // LEFT from the first page wraps to the last, 任务, where item 50 lies.
        keys(LEFT);
        assertEquals("旧钥匙 1", rows(page(), "itemMenu"));
        keys(RIGHT);
        assertEquals("药草 1|圣水 1", rows(page(), "itemMenu"));
        // FIRE opens the herb's choices, FIRE takes 使用, DOWN and FIRE aim it at lina, who gains
        // 50; the herb's row goes once none is held.
        keys(FIRE, FIRE, DOWN, FIRE);
        assertEquals(225 - 100 + 50, lina.getStat(2));
        assertEquals(0, count(1));
        assertEquals("圣水 1", rows(page(), "itemMenu"));
        keys(DOWN);
        // Moving onto a row fills detailBox with that item's description.
        assertEquals(GameCanvas.getItemById(2).getDescription(), text(Game.field(page(), "detailBox")));
        // Holy water reaches the whole party, so its only target choice is 全部 and each hero gains
        // 30: york 287 minus 100 plus 30, lina 175 plus 30.
        keys(FIRE, FIRE);
        assertEquals("全部,返回", choices());
        keys(FIRE);
        assertEquals(287 - 100 + 30, york.getStat(2));
        assertEquals(225 - 100 + 50 + 30, lina.getStat(2));
        assertEquals("", rows(page(), "itemMenu"));
        // RIGHT moves to the 辅助 page, which holds item 5; its choices put 丢弃 second, so DOWN and
        // FIRE discard it.
        keys(RIGHT, FIRE);
        assertEquals("返回,丢弃", choices());
        keys(DOWN, FIRE);
        assertEquals(0, count(5));
        assertEquals("", rows(page(), "itemMenu"));
        keys(BACK);
    }

    @Test
    public void equipTabComparesEquipsAndUnequips() {
        Game.newGame();
        GameCanvas.addItemById(61, 1);
        Hero york = GameCanvas.party[0];
        // Attack before the change, with the starting 木剑 in the weapon slot.
        int attack = york.getAttack();
        tab(2);
        assertTrue(rows(page(), "slotList").startsWith("武器 木剑|头部 无"));
        keys(FIRE, FIRE);
        assertEquals("装备", page().title);
        select("candidateList", "铁剑");
        // The footer compares the candidate with what is worn: each run between @ and # is drawn
        // as a coloured span, and only attack changes, by 9.
        assertEquals("攻 @1+9# 防 @1+0# 速 @1+0# 命 @1+0# 魔 @1+0# ", text(Game.field(page(), "footerPanel")));
        keys(FIRE);
        assertTrue(rows(page(), "slotList").startsWith("武器 铁剑|"));
        assertEquals(attack + 9, york.getAttack());
        // Unequipping leaves attack 5 below the start, so the wooden sword gave 5 and the iron
        // sword 14.
        keys(FIRE, DOWN, FIRE);
        assertTrue(rows(page(), "slotList").startsWith("武器 无|"));
        assertEquals(attack - 5, york.getAttack());
        keys(BACK);
    }

    @Test
    public void statusTabShowsEachHero() {
        Game.newGame();
        tab(3);
        // RIGHT turns to the next hero's page; each page opens with level, the experience still
        // needed (expForNextLevel minus stat 1), attack and defence.
        for (int i = 0; i < 2; i++) {
            Hero h = GameCanvas.party[i];
            assertEquals(h.name, page().title);
            String rows = rows(page(), "attrTable");
            assertTrue(rows.startsWith("等级 " + h.getStat(0) + "|下级经验 "
                    + (h.expForNextLevel() - h.getStat(1)) + "|攻击 " + h.getAttack() + "|防御 " + h.getDefense() + "|"));
            assertTrue(rows, rows.contains("|智力 " + h.getStat(10) + "|"));
            keys(RIGHT);
        }
        keys(BACK);
    }

    @Test
    public void teamTabJoinsRestsAndRefuses() {
        Game.newGame();
        Hero york = GameCanvas.allHeroes[0];
        GameCanvas.joinParty(GameCanvas.allHeroes[2]);
        GameCanvas.joinParty(GameCanvas.allHeroes[3]);
        // Hero 3 joins resting because three already fight.
        assertFalse(GameCanvas.allHeroes[3].fighting);
        tab(4);
        // The first row is york, who may not rest.
        keys(FIRE);
        assertEquals("约克一定要参战!", message());
        closeMessage();
        // UP wraps from the first row to the last, hero 3, who cannot fight while three do.
        keys(UP, FIRE);
        assertEquals("最多3人参战!", message());
        closeMessage();
        // One row up rests hero 2, then one row down hero 3 joins the fight in its place.
        keys(UP, FIRE, DOWN, FIRE);
        assertFalse(GameCanvas.allHeroes[2].fighting);
        assertTrue(GameCanvas.allHeroes[3].fighting);
        keys(BACK);
        // 约克 leaves and joins again while three fight, so he rests and one member can be left alone.
        GameCanvas.leaveParty(york);
        tab(4);
        keys(DOWN, FIRE, BACK);
        GameCanvas.joinParty(york);
        assertFalse(york.fighting);
        tab(4);
        keys(DOWN, FIRE, DOWN, FIRE);
        // Two toggles leave a single fighter; resting that last one is refused with 至少需要一个人参战!, so
        // hero 3 stays in.
        assertEquals(1, GameCanvas.getFightingMembers().length);
        keys(DOWN, FIRE);
        assertEquals("至少需要一个人参战!", message());
        closeMessage();
        assertEquals(GameCanvas.allHeroes[3], GameCanvas.getFightingMembers()[0]);
        keys(BACK);
    }

    @Test
    public void systemTabSavesLoadsTogglesAndLeaves() throws Exception {
        Game.newGame();
        GameCanvas.joinParty(GameCanvas.allHeroes[2]);
        // Deleting the record store first makes the load below find no save; the failure thrown
        // when no store exists is ignored.
        try {
            RecordStore.deleteRecordStore("new_rpg");
        } catch (Exception e) {
        }
        tab(5);
        // The second row loads; with no record it reports 无存档!.
        keys(DOWN, FIRE, DOWN, FIRE);
        assertEquals("无存档!", message());
        closeMessage();
        keys(BACK);
        Hero york = GameCanvas.party[0];
        // Talking to the one right of the start runs a script that leaves a scene pending in
        // nextScene, which the save has to keep.
        walk(RIGHT, 7, 6);
        talk();
        playScript();
        // The pending scene's bytes, gold, york's own items, the herb count and flag 1 are fixed
        // here so the load can be checked against them.
        byte[] task = GameCanvas.nextScene.toBytes();
        GameCanvas.gold = 123;
        york.addItem(GameCanvas.addItemById(11, 1));
        int herbs = count(1);
        boolean simple = GameCanvas.flags[1];
        tab(5);
        // The first row saves; after that the fourth row flips flag 1, so the load must set it
        // back.
        keys(FIRE, DOWN, FIRE);
        assertEquals("保存成功!", message());
        closeMessage();
        keys(DOWN, DOWN, DOWN, FIRE, BACK);
        assertEquals(!simple, GameCanvas.flags[1]);
        // Every saved value is changed and the leader walked a tile left, so a load that skipped
        // any of them would fail an assertion below.
        GameCanvas.gold = 5;
        GameCanvas.addItemById(1, 3);
        york.removeItem(0);
        GameCanvas.nextScene = null;
        walk(LEFT, 6, 6);
        tab(5);
        keys(DOWN, FIRE, DOWN, FIRE);
        // The load rebuilds the map screen and party, so the wait watches for the leader back on
        // column 7 and york is fetched again.
        Game.waitFor(() -> Game.scene() instanceof GameScreen && GameCanvas.mapScreen != null && GameCanvas.party[0].getX() == 7, 10000);
        york = GameCanvas.party[0];
        assertEquals(6, york.getY());
        assertEquals(123, GameCanvas.gold);
        assertEquals(herbs, count(1));
        assertEquals("[治愈术]", names(york.getInventoryItems()));
        assertEquals(simple, GameCanvas.flags[1]);
        assertEquals(new String(task, "ISO-8859-1"), new String(GameCanvas.nextScene.toBytes(), "ISO-8859-1"));
        // Map entries come back with the save, including entry 101's facing.
        assertEquals(1, GameCanvas.mapScreen.findEntry((short) 101).direction);
        playScript();
        tab(5);
        boolean[] flags = {GameCanvas.flags[0], GameCanvas.flags[1], GameCanvas.flags[2]};
        // Rows 2 to 4 each flip one of flags 0 to 2; each label then reads 关 for a flag now off
        // and 开 for one now on, and the flags are set back afterwards.
        keys(DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
        String[] rows = rows(page(), "optionList").split("\\|");
        String[] labels = {"音乐状态 ", "简单战斗 ", "动态地图 "};
        for (int i = 0; i < 3; i++) {
            assertEquals(!flags[i], GameCanvas.flags[i]);
            assertEquals(labels[i] + (flags[i] ? "关" : "开"), rows[2 + i]);
            GameCanvas.flags[i] = flags[i];
        }
        // The last row asks first; its second choice, 返回主菜单, goes to the title scene.
        keys(DOWN, FIRE);
        assertEquals("返回,返回主菜单", choices());
        keys(DOWN, FIRE);
        assertTrue(Game.waitFor(() -> Game.scene() instanceof TitleScene, 10000));
        // The party left with three fighting does not bench the new game's two.
        Game.newGame();
        assertEquals(2, GameCanvas.getFightingMembers().length);
    }

    @Test
    public void shopBuysWithRefusals() {
        Game.newGame();
        // Holy water costs 30, so with 100 gold four units come to 120 and are refused, while
        // three come to 90 and leave 10.
        GameCanvas.gold = 100;
        int water = count(2);
        shop(0);
        select("itemList", "圣水");
        // Each RIGHT raises the amount to buy by one.
        keys(RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals("需要金钱:120", text(Game.field(page(), "costLabel")));
        keys(FIRE, DOWN, FIRE);
        assertEquals("金钱不足", message());
        closeMessage();
        keys(LEFT, FIRE, DOWN, FIRE);
        assertEquals("购买成功!", message());
        closeMessage();
        assertEquals(10, GameCanvas.gold);
        assertEquals(water + 3, count(2));
        assertEquals("拥有金钱:10", text(Game.field(page(), "moneyLabel")));
        // A shop row reads name, price, [held] and <amount chosen>; the chosen amount is back to 0
        // after buying.
        assertTrue(rows(page(), "itemList").indexOf("圣水 30[" + (water + 3) + "]<0>") >= 0);
        // The first row of an item not held, where raising the amount will be refused once the bag
        // is full.
        int empty = select("itemList", "[0]");
        Vector filled = new Vector();
        for (int i = 0; i < GameCanvas.bag.length; i++) {
            if (GameCanvas.bag[i] == null) {
                filled.addElement(new Integer(i));
            }
        }
        // Item 60 is added once per empty bag slot, so RIGHT is refused with 背包已满; one is then
        // removed at each of those slot indices.
        GameCanvas.addItemById(60, filled.size());
        keys(RIGHT);
        assertEquals("背包已满", message());
        closeMessage();
        for (int i = 0; i < filled.size(); i++) {
            GameCanvas.removeItems(((Integer) filled.elementAt(i)).intValue(), 1);
        }
        // The refusal left the row as it was: none held and none chosen.
        assertTrue(rows(page(), "itemList").split("\\|")[empty].endsWith("[0]<0>"));
        keys(BACK);
    }

    @Test
    public void shopSellsMarkedItems() {
        Game.newGame();
        GameCanvas.addItemById(1, 3);
        int gold = GameCanvas.gold;
        shop(1);
        // Nothing is marked yet, so selling is refused.
        keys(FIRE, DOWN, FIRE);
        assertEquals("无物品卖出!", message());
        closeMessage();
        // RIGHT stops at the 3 herbs held and LEFT leaves 2 marked, worth 2 times 5.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, LEFT);
        assertEquals("药草 5[3]<2>", rows(page(), "itemList"));
        assertEquals("物品价值:10", text(Game.field(page(), "valueLabel")));
        keys(FIRE, DOWN, FIRE);
        assertEquals("卖出成功!", message());
        closeMessage();
        assertEquals(gold + 10, GameCanvas.gold);
        assertEquals(1, count(1));
        assertEquals("药草 5[1]<0>", rows(page(), "itemList"));
        // Selling the last herb empties the list, and on an empty list a sale is refused again.
        keys(RIGHT, FIRE, DOWN, FIRE);
        closeMessage();
        assertEquals("", rows(page(), "itemList"));
        keys(RIGHT, LEFT, FIRE, DOWN, FIRE);
        assertEquals("无物品卖出!", message());
        closeMessage();
        keys(BACK);
        // BACK closes the shop straight to the map screen.
        assertTrue(Game.top() == GameCanvas.mapScreen);
    }

    /** Walks to the merchant at (12, 8), talks and opens the shop's page row. */
    private static void shop(int row) {
        walk(RIGHT, 7, 6);
        walk(DOWN, 7, 8);
        walk(RIGHT, 11, 8);
        talk();
        // A second FIRE moves the talk on to the box with the three choices; row counts from 购买,
        // so 0 buys and 1 sells.
        keys(FIRE);
        waitDialog();
        assertEquals("购买,卖出,离开", choices());
        for (int i = 0; i < row; i++) {
            keys(DOWN);
        }
        keys(FIRE);
        assertTrue(Game.top() instanceof Panel2);
    }

    /** Opens the menu bar and the tab at index. */
    private static void tab(int index) {
        // Each RIGHT moves one tab along the bar and FIRE opens it.
        keys(MENU);
        assertTrue(Game.top() instanceof TabBar);
        for (int i = 0; i < index; i++) {
            keys(RIGHT);
        }
        keys(FIRE);
    }

    /** In the magic page: 装备魔石, 装备, then the stone named. */
    private static void attach(String stone) {
        select("equipMenu", "装备魔石");
        // The first FIRE opens the row's choices and the second takes the first one, which leads
        // to spellList.
        keys(FIRE, FIRE);
        select("spellList", stone);
        keys(FIRE);
    }

    /** Moves the list's selection down to the first row containing text; returns that row. */
    private static int select(String list, String text) {
        // A text found in no row runs past the array and throws ArrayIndexOutOfBoundsException.
        String[] rows = rows(page(), list).split("\\|");
        int row = 0;
        while (rows[row].indexOf(text) < 0) {
            row++;
        }
        // The selection is read from the list's selected field and DOWN pressed until it matches,
        // which relies on the list wrapping when the row lies above.
        while (((Integer) Game.field(Game.field(page(), list), "selected")).intValue() != row) {
            keys(DOWN);
        }
        return row;
    }

    /**
     * Steps the leader one tile at a time with the key until it stands on (x, y), stepping back
     * when a step went one tile too far.
     */
    private static void walk(int key, int x, int y) {
        Hero h = GameCanvas.party[0];
        // The opposite key, for stepping back after an overshoot; at most 40 steps are tried
        // before the position is asserted.
        int back = key == RIGHT ? LEFT : key == LEFT ? RIGHT : key == DOWN ? UP : DOWN;
        for (int i = 0; i < 40 && (h.getX() != x || h.getY() != y); i++) {
            boolean ahead = key == RIGHT ? h.getX() < x : key == LEFT ? h.getX() > x : key == DOWN ? h.getY() < y : h.getY() > y;
            step(ahead ? key : back);
        }
        assertEquals(x + "," + y, h.getX() + "," + h.getY());
    }

    /** Holds the key until the leader turns or starts a step, then lets go and waits for it to stand. */
    private static void step(int key) {
        final Hero h = GameCanvas.party[0];
        // Facing and tile before the press; the key is held until one of them changes, pending
        // drops to 0 or 3 seconds pass, so one call makes one turn or step.
        int dir = h.direction;
        int x = h.x;
        int y = h.y;
        main.GameCanvas.instance.keyPressed(key);
        long end = System.currentTimeMillis() + 3000;
        while (h.pending != 0 && h.direction == dir && h.x == x && h.y == y && System.currentTimeMillis() < end) {
            Game.sleep(1);
        }
        main.GameCanvas.instance.keyReleased(key);
        // After the release, waits up to 3 seconds for pending to be non-zero again and the game
        // to settle.
        Game.waitFor(() -> h.pending != 0 && settled(), 3000);
    }

    /** Talks to the one the leader faces and waits for the first box. */
    private static void talk() {
        keys(FIRE);
        waitDialog();
    }

    private static void waitDialog() {
        // Waits up to 5 seconds for a PopupBox in phase 2, the phase in which these helpers press
        // keys on it.
        Game.waitFor(() -> Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2, 5000);
    }

    /** Answers each box of the running script with 5 (the first choice) until the script ends. */
    private static void playScript() {
        // Presses FIRE on each box in phase 2 while polling, and stops once no scene runs and the
        // map screen is on top, or after 15 seconds.
        Game.waitFor(() -> {
            if (Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2) {
                keys(FIRE);
            }
            return GameCanvas.currentScene == null && Game.top() == GameCanvas.mapScreen;
        }, 15000);
    }

    /** Presses each key once the last one was taken, then waits for the top dialog to take keys. */
    private static void keys(int... codes) {
        // Each key waits up to 5 seconds for settled(), so the next key reaches the dialog the
        // last one opened.
        for (int i = 0; i < codes.length; i++) {
            Game.press(codes[i]);
            Game.waitFor(MenuJobsTest::settled, 5000);
        }
    }

    /**
     * Whether the game took the last key, its top dialog takes keys and its thread sleeps between
     * frames, so whatever the key started is done.
     */
    private static boolean settled() {
        Entity t = Game.top();
        // The game thread and the key it has not yet taken are read from private fields of the
        // canvas; the thread counts as idle only in TIMED_WAITING with a sleep call on top of its
        // stack, so a frame in progress is not taken for rest.
        Thread game = (Thread) Game.field(main.GameCanvas.instance, "thread");
        StackTraceElement[] at = game.getStackTrace();
        return ((Integer) Game.field(main.GameCanvas.instance, "pressedKey")).intValue() == 0
                && (!(t instanceof app.dialog.Scene) || ((app.dialog.Scene) t).phase == 2)
                && game.getState() == Thread.State.TIMED_WAITING && at.length > 0 && at[0].getMethodName().startsWith("sleep");
    }

    /** The text of the message on top. */
    private static String message() {
        // Waits for the box's lines to be set, then joins them with no separator, so a wrapped
        // message compares as one string.
        Game.waitFor(() -> Game.top() instanceof PopupBox && ((PopupBox) Game.top()).phase == 2
                && Game.field(Game.top(), "lines") != null, 5000);
        String s = "";
        String[] lines = (String[]) Game.field(Game.top(), "lines");
        for (int i = 0; i < lines.length; i++) {
            s += lines[i];
        }
        return s;
    }

    /** Closes the message on top with a key no page uses, and waits until it is gone. */
    private static void closeMessage() {
        final Entity box = Game.top();
        // 35 is the MIDP code of the pound key; the wait ends once another dialog is on top and
        // the game has settled.
        Game.press(35);
        Game.waitFor(() -> Game.top() != box && settled(), 6000);
    }

    /** The labels of the choice list on top, comma separated. */
    private static String choices() {
        // The first string of each wrapped item is its label.
        String[][] items = (String[][]) Game.field(Game.top(), "wrappedItems");
        String s = "";
        for (int i = 0; i < items.length; i++) {
            s += (i > 0 ? "," : "") + items[i][0];
        }
        return s;
    }

    /** The page shown by the dialog on top. */
    private static app.dialog.Widget page() {
        Entity host = Game.top();
        Vector pages = (Vector) Game.field(host, "items");
        // A TabBar host shows the page at its selected index; any other host shows its first item.
        int i = host instanceof app.dialog.TabBar ? ((Integer) Game.field(host, "selected")).intValue() : 0;
        return (app.dialog.Widget) pages.elementAt(i);
    }

    /** The rows a page's list shows, as "left right" joined with '|'. */
    private static String rows(Object page, String list) {
        // leftItems and rightItems are parallel vectors with one entry per row; an empty list
        // gives an empty string.
        Object l = Game.field(page, list);
        Vector left = (Vector) Game.field(l, "leftItems");
        Vector right = (Vector) Game.field(l, "rightItems");
        String s = "";
        for (int i = 0; i < left.size(); i++) {
            s += (i > 0 ? "|" : "") + left.elementAt(i) + " " + right.elementAt(i);
        }
        return s;
    }

    private static String text(Object label) {
        return (String) Game.field(label, "text");
    }

    private static String names(Vector list) {
        Vector n = new Vector();
        for (int i = 0; i < list.size(); i++) {
            n.addElement(((items.Item) list.elementAt(i)).name);
        }
        // Vector.toString prints the names in bag order as [a, b].
        return n.toString();
    }

    /** How many of the item the bag holds. */
    private static int count(int id) {
        return GameCanvas.countItem(GameCanvas.getItemById(id));
    }
}
