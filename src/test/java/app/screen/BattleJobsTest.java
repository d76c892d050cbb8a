/*
 * Plays the battle jobs through keys from a new game: the battle from the village's battle spot,
 * the cave guard's battle and the boss's. The helpers poll the page on top: menu waits for the
 * action ring in phase 2, pick turns it with 8 and confirms with 5, the targeting page Roll moves
 * with 8 and confirms with 5, and played waits until that ring is gone and the battle's state byte
 * is no longer 1. Game.field reads fields by name to check the log, effects and lists.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import app.dialog.Entity;
import app.dialog.PopupBox;
import app.dialog.TabBar;
import app.screens.CircularMenu;
import app.state.GameCanvas;
import app.state.Hero;
import main.Game;

/**
 * The battle jobs, played with keys from a new game: a battle from the map's battle spot and one
 * from the cave guard's script.
 */
public class BattleJobsTest {
    static final String ATTACK = "攻击", ITEMS = "物品", MAGIC = "魔法", GUARD = "防御", ESCAPE = "逃跑",
            SKILL = "绝技";

    @Test
    public void job23StartPlacesBothSidesAndTheFullGaugeActs() {
        BattleScreen b = mapBattle();
        assertEquals(2, b.heroes.length);
        // The layout fixes the positions: the first hero at (211,195), the second at x 196, and
        // the monsters at x 44 and 71.
        assertEquals(211, b.heroes[0].x);
        assertEquals(195, b.heroes[0].y);
        assertEquals(196, b.heroes[1].x);
        assertEquals("史莱姆", b.getMonsters()[0].name);
        assertEquals(44, b.getMonsters()[0].x);
        assertEquals("蝙蝠", b.getMonsters()[1].name);
        assertEquals(71, b.getMonsters()[1].x);
        assertNotNull(Game.field(b, "background"));
        menu();
        // The acting hero is the one whose turn gauge filled, and the log shows its name.
        Hero acting = BattleScreen.getActiveUnit(b);
        assertTrue(acting.isTurnGaugeFull());
        assertEquals(acting.name, log(b));
    }

    @Test
    public void job24AttackPicksATargetShowsTheDamageOrAMiss() {
        BattleScreen b = mapBattle();
        Hero bat = b.getMonsters()[1];
        menu();
        pick(ATTACK);
        waitTop(Roll.class);
        // The target starts on the first monster; 8 moves it to the bat.
        assertEquals(b.getMonsters()[0], target(b));
        Game.press(56);
        assertEquals(bat, target(b));
        int hp = bat.getStat(2);
        Game.press(53);
        Hero hero = BattleScreen.getActiveUnit(b);
        assertEquals(hero.name + "的普通攻击", log(b));
        int shown = shownNumber(b);
        played(b);
        // shownNumber returns -1 for a miss, so the hp must then stay the same; otherwise it falls
        // by exactly the number shown.
        assertEquals(shown < 0 ? hp : hp - shown, bat.getStat(2));
        // In the dark (status 4) most strikes miss: the miss image rises and no damage is done.
        boolean missed = false;
        for (int turn = 0; turn < 12 && !missed; turn++) {
            Hero h = menu();
            // Each try refills the bat's hp, so an unchanged hp after the strike means it missed;
            // at most 12 turns are tried.
            h.updateStatus((short) 4);
            bat.setStat((byte) 2, bat.getMaxHp());
            pick(ATTACK);
            waitTop(Roll.class);
            Game.press(56);
            Game.press(53);
            played(b);
            missed = bat.getStat(2) == bat.getMaxHp();
        }
        assertTrue(missed);
    }


    @Test
    public void job25ItemsFromTheTwoTabsOnAFoeAndOnAFallenMember() {
        Game.newGame();
        // The bag gets two of item 1 and one each of items 3 and 5, and Lina starts fallen at 0 hp
        // so the revival item has a target.
        GameCanvas.addItemById(1, 2);
        GameCanvas.addItemById(3, 1);
        GameCanvas.addItemById(5, 1);
        Hero lina = GameCanvas.party[1];
        lina.setStat((byte) 2, 0);
        BattleScreen b = spotBattle();
        Hero slime = b.getMonsters()[0];
        menu();
        pick(ITEMS);
        TabBar tabs = (TabBar) waitTop(TabBar.class);
        assertEquals("[药草, 还魂丹]", rows(tabs));
        // 6 switches to the second tab, whose single row is then used on the slime for 40 hp.
        Game.press(54);
        assertEquals("[火焰瓶]", rows(tabs));
        int hp = slime.getStat(2);
        Game.press(53);
        waitTop(Roll.class);
        assertEquals(slime, target(b));
        Game.press(53);
        assertEquals("火焰瓶", log(b));
        played(b);
        assertEquals(hp - 40, slime.getStat(2));
        menu();
        pick(ITEMS);
        tabs = (TabBar) waitTop(TabBar.class);
        assertEquals("[药草, 还魂丹]", rows(tabs));
        // 8 selects the second row; the target starts on the first hero and 8 moves it to the
        // fallen member, who comes back at 100 hp while the last of item 3 is used up.
        Game.press(56);
        Game.press(53);
        waitTop(Roll.class);
        assertEquals(b.heroes[0], target(b));
        Game.press(56);
        assertEquals(lina, target(b));
        Game.press(53);
        played(b);
        assertFalse(lina.isDead());
        assertEquals(100, lina.getStat(2));
        assertEquals(0, GameCanvas.countItem(GameCanvas.getItemById(3)));
    }

    @Test
    public void job26MagicAndSkillsWithTheirCostsAndRefusals() {
        Game.newGame();
        Hero york = GameCanvas.party[0];
        york.addItem(GameCanvas.addItemById(10, 1));
        GameCanvas.party[1].setStat((byte) 2, 0);
        BattleScreen b = spotBattle();
        Hero slime = b.getMonsters()[0];
        Hero bat = b.getMonsters()[1];
        bat.setStat((byte) 4, 0);
        int mp = york.getStat(4);
        menu();
        pick(MAGIC);
        assertEquals("[火球]", rows((TabBar) waitTop(TabBar.class)));
        int hp = slime.getStat(2);
        Game.press(53);
        waitTop(Roll.class);
        Game.press(53);
        assertEquals("火球", log(b));
        played(b);
        // The spell costs 6 mp; after the skill the total is 14, so the skill costs 8, and it has
        // no single target, so the log points at none.
        assertEquals(mp - 6, york.getStat(4));
        assertTrue(slime.getStat(2) < hp);
        menu();
        pick(SKILL);
        assertEquals("[旋风斩]", rows((TabBar) waitTop(TabBar.class)));
        hp = bat.getStat(2);
        Game.press(53);
        waitTop(Roll.class);
        assertEquals(null, target(b));
        Game.press(53);
        played(b);
        assertEquals(mp - 14, york.getStat(4));
        assertTrue(bat.getStat(2) < hp);
        menu();
        // Status 0x20 refuses skills and status 2 refuses magic; after status 0 and mp 5, the 6 mp
        // spell is refused for lack of mp.
        york.updateStatus((short) 0x20);
        pick(SKILL);
        assertEquals("无法使用技能!", popup());
        york.updateStatus((short) 2);
        pick(MAGIC);
        assertEquals("无法使用魔法!", popup());
        york.updateStatus((short) 0);
        york.setStat((byte) 4, 5);
        pick(MAGIC);
        waitTop(TabBar.class);
        Game.press(53);
        assertEquals("魔法不足!", popup());
        // -7 backs out of the list; guarding then costs nothing, leaving mp at 5.
        Game.press(-7);
        pick(GUARD);
        assertEquals(5, york.getStat(4));
    }

    @Test
    public void job27GuardThenEscapeFailsOrSucceedsAndTheGuardRefusesIt() {
        BattleScreen b = mapBattle();
        Hero hero = menu();
        pick(GUARD);
        // Waiting for the log to leave the hero's name makes sure the guard has been taken before
        // guarding is checked.
        waitFor(() -> log(b) == null || !log(b).equals(hero.name));
        assertTrue(hero.guarding);
        boolean failed = false;
        boolean escaped = false;
        // Escape succeeds by chance, so up to 20 tries run until both outcomes are seen, and a new
        // battle starts after each success. Once both have been seen the last try was a success,
        // so the party is back on the map at (13,14), the tile stepped onto beside the spot.
        for (int i = 0; i < 20 && !(failed && escaped); i++) {
            if (escaped) {
                mapBattle();
            }
            menu();
            pick(ESCAPE);
            String text = popup();
            escaped = text.equals("逃跑成功!");
            failed |= text.equals("逃跑失败!");
        }
        assertTrue(failed && escaped);
        waitFor(() -> Game.scene() instanceof GameScreen && !Game.scene().loading);
        assertEquals(13, GameCanvas.party[0].getX());
        assertEquals(14, GameCanvas.party[0].getY());
        // The guard's battle refuses escape, and the ring stays on top for another choice.
        guardBattle();
        menu();
        pick(ESCAPE);
        assertEquals("无法逃跑!", popup());
        assertTrue(Game.top() instanceof CircularMenu);
    }

    @Test
    public void job28MonstersHealAWeakAllyUseSkillsAndStrike() {
        BattleScreen b = mapBattle();
        // Over 40 hero turns, all guarded, the monsters must both strike and use one of the two
        // listed skills.
        String seen = watch(b, 40, new String[]{"的普通攻击", "毒牙", "封魔音波"});
        assertTrue(seen, seen.contains("蝙蝠的普通攻击") || seen.contains("史莱姆的普通攻击"));
        assertTrue(seen, seen.contains("毒牙") || seen.contains("封魔音波"));
        BattleScreen g = guardBattle();
        Hero slime = g.getMonsters()[1];
        // The second monster of the guard's battle, left at 10 hp, must be healed by an ally.
        slime.setStat((byte) 2, 10);
        seen = watch(g, 20, new String[]{"回春术"});
        assertTrue(seen, seen.contains("回春术"));
        assertTrue(slime.getStat(2) > 10);
    }

    @Test
    public void job29PoisonCostsEachTurnUntilItEndsAndTheWarCryBonusExpires() {
        Game.newGame();
        Hero york = GameCanvas.party[0];
        Hero lina = GameCanvas.party[1];
        // Lina gets the experience for her next level, after which her skill list is expected to
        // hold two skills.
        lina.addStat((byte) 1, lina.expForNextLevel());
        BattleScreen b = spotBattle();
        b.getMonsters()[1].setStat((byte) 4, 0);
        // York starts poisoned, status 1, for 2 turns, so a damage number rises over him on
        // exactly 2 of his turns.
        york.updateStatus((short) 1);
        york.setStatusTurns(2);
        int turns = 0;
        int poisoned = 0;
        int afterCry = -1;
        while (afterCry < 3) {
            Hero h = menu();
            // From York's third turn on, the poison must be over; on Lina's next turn she uses the
            // second skill, the war cry, on York, which gives bonus 0 for 3 turns.
            if (h == lina && turns >= 3 && afterCry < 0) {
                assertEquals(0, york.getStatusFlags());
                pick(SKILL);
                assertEquals("[回复术, 战吼]", rows((TabBar) waitTop(TabBar.class)));
                Game.press(56);
                Game.press(53);
                waitTop(Roll.class);
                Game.press(53);
                waitFor(() -> york.bonuses[0] > 0);
                played(b);
                assertEquals(3, york.bonusDurations[0]);
                afterCry = 0;
                continue;
            }
            if (h == york) {
                turns++;
                poisoned += shownNumberOver(b, york) > 0 ? 1 : 0;
            }
            pick(GUARD);
            played(b);
            // Each of York's later turns counts down: the bonus holds for the first two and is
            // gone on the third, when the loop ends.
            if (h == york && afterCry >= 0) {
                afterCry++;
                assertEquals(afterCry < 3, york.bonuses[0] > 0);
            }
        }
        assertEquals(2, poisoned);
        assertEquals(0, york.bonuses[0]);
    }

    @Test
    public void job30VictoryGivesExperienceGoldDropsLevelsAndSkillsThenTheMap() {
        BattleScreen b = mapBattle();
        int gold = GameCanvas.gold;
        for (int i = 0; i < 2; i++) {
            // Both monsters at 1 hp with a drop rate of 100 fall to one strike each and always
            // drop.
            b.getMonsters()[i].setStat((byte) 2, 1);
            b.getMonsters()[i].dropRate = 100;
        }
        // The heroes attack until a message replaces the ring; the reward message and the two
        // level-up messages must follow in that order.
        while (turnOrMessage()) {
            pick(ATTACK);
            waitTop(Roll.class);
            Game.press(53);
            played(b);
        }
        assertEquals("战斗奖励:每人经验值+400金钱+55药草+1个火焰瓶+1个", popup());
        assertEquals("约克达到4级学会了重击", popup());
        assertEquals("莉娜达到4级学会了战吼", popup());
        waitFor(() -> Game.scene() instanceof GameScreen && !Game.scene().loading);
        assertEquals(gold + 55, GameCanvas.gold);
        assertEquals(1, GameCanvas.countItem(GameCanvas.getItemById(5)));
        assertEquals(1, GameCanvas.countItem(GameCanvas.getItemById(1)));
        // Stat 0 is the level, 4 after the win, and spot 107 is marked as triggered.
        assertEquals(4, GameCanvas.party[0].getStat(0));
        assertTrue(GameCanvas.mapScreen.findEntry((short) 107).triggered);
    }

    @Test
    public void job31DefeatByTheBossEndsTheGameAndTheGuardLetsThePartyRetreat() {
        Game.newGame();
        toCave();
        // From (8,4) in the cave, one step with 2 reaches the boss; guarding until defeat ends the
        // game with a text screen and then the title.
        placeParty(8, 4);
        walk(50, 3);
        loaded();
        guardUntilDefeat();
        assertEquals("全灭", popup());
        waitFor(() -> Game.scene() instanceof TypewriterScreen);
        waitFor(() -> {
            Game.press(53);
            return Game.scene() instanceof TitleScene;
        });
        // The guard's battle, lost with every hero at 1 hp, instead returns the party to the cave,
        // id 34, with the leader still at 1 hp.
        BattleScreen g = guardBattle();
        for (int i = 0; i < g.heroes.length; i++) {
            g.heroes[i].setStat((byte) 2, 1);
        }
        guardUntilDefeat();
        assertEquals("全灭", popup());
        waitFor(() -> Game.scene() instanceof GameScreen && !Game.scene().loading);
        assertEquals(34, GameCanvas.mapScreen.id);
        assertEquals(1, GameCanvas.party[0].getStat(2));
    }

    /** Waits for a hero's turn (true) or a message (false). */
    static boolean turnOrMessage() {
        waitFor(() -> Game.top() instanceof PopupBox || Game.top() instanceof CircularMenu
                && ((CircularMenu) Game.top()).phase == 2);
        return Game.top() instanceof CircularMenu;
    }

    /** Guards on every turn until the defeat message shows. */
    static void guardUntilDefeat() {
        waitFor(() -> {
            if (Game.top() instanceof CircularMenu && ((CircularMenu) Game.top()).phase == 2) {
                pick(GUARD);
            }
            return Game.top() instanceof PopupBox;
        });
    }

    /** Guards on every hero turn for at most the given turns and collects the log texts that match. */
    static String watch(BattleScreen b, int turns, String[] wanted) {
        StringBuffer seen = new StringBuffer();
        // turns * 20 polls run 50 ms apart; each matching text is added once, followed by ';'.
        for (int t = 0; t < turns * 20; t++) {
            String text = log(b);
            for (int i = 0; text != null && i < wanted.length; i++) {
                if (text.indexOf(wanted[i]) >= 0 && seen.toString().indexOf(text) < 0) {
                    seen.append(text).append(';');
                }
            }
            if (Game.top() instanceof CircularMenu && ((CircularMenu) Game.top()).phase == 2) {
                pick(GUARD);
            }
            Game.sleep(50);
        }
        return seen.toString();
    }

    /** The damage number rising over the target, or -1 when the miss image rises instead. */
    static int shownNumber(BattleScreen b) {
        java.util.Vector effects = (java.util.Vector) Game.field(b, "effects");
        for (int i = 0; i < effects.size(); i++) {
            Object e = effects.elementAt(i);
            // Effects are scanned in order: the first that uses the miss image gives -1, and the
            // first number effect with a number of 0 or more gives that number; finding neither
            // throws.
            if (Game.field(e, "image") == Game.field(b, "missImage")) {
                return -1;
            }
            if (e instanceof app.state.WorldScene && ((Integer) Game.field(e, "number")).intValue() >= 0) {
                return ((Integer) Game.field(e, "number")).intValue();
            }
        }
        throw new AssertionError("no number and no miss shown");
    }

    /** The text of the battle log. */
    static String log(BattleScreen b) {
        return (String) Game.field(BattleScreen.getBattleLog(b), "text");
    }

    /** The unit the log points at. */
    static Object target(BattleScreen b) {
        return Game.field(BattleScreen.getBattleLog(b), "target");
    }

    /** Waits until the ring has closed on the choice and the chosen action has played out. */
    static void played(BattleScreen b) {
        // Comparing with the ring of the last pick stops the wait from passing while that ring is
        // still on top.
        waitFor(() -> Game.top() != picked && ((Byte) Game.field(b, "state")).byteValue() != 1);
    }

    static void waitFor(Game.Condition c) {
        // Every wait allows 60 s.
        assertTrue(Game.waitFor(c, 60000));
    }

    /** Waits until the top page is of the class and takes keys. */
    static Entity waitTop(Class c) {
        // A page that is a Scene must also reach phase 2, where it takes keys.
        waitFor(() -> c.isInstance(Game.top()) && (!(Game.top() instanceof app.dialog.Scene)
                || ((app.dialog.Scene) Game.top()).phase == 2));
        return Game.top();
    }

    /** Waits for the action ring of a hero's turn and returns that hero. */
    static Hero menu() {
        waitTop(CircularMenu.class);
        return BattleScreen.getActiveUnit((BattleScreen) Game.scene());
    }

    /** The ring of the last pick. */
    private static CircularMenu picked;

    /** Turns the ring to the label with 8 and picks it with 5. */
    static void pick(String label) {
        CircularMenu ring = (CircularMenu) waitTop(CircularMenu.class);
        picked = ring;
        // At most 6 presses of 8 are made; the assertion fails when the label is not on the ring.
        for (int i = 0; i < 6 && !ring.getSelectedLabel().equals(label); i++) {
            Game.press(56);
        }
        assertEquals(label, ring.getSelectedLabel());
        Game.press(53);
    }


    /** The number rising over the unit, or -1. */
    static int shownNumberOver(BattleScreen b, Hero u) {
        java.util.Vector effects = (java.util.Vector) Game.field(b, "effects");
        for (int i = 0; i < effects.size(); i++) {
            app.state.Actor e = (app.state.Actor) effects.elementAt(i);
            // Only a number effect within 20 pixels across of the unit counts.
            if (e instanceof app.state.WorldScene && Math.abs(e.x - u.x) < 20 && ((Integer) Game.field(e, "number")) >= 0) {
                return ((Integer) Game.field(e, "number")).intValue();
            }
        }
        return -1;
    }

    /** The rows of the list on the open tab. */
    static String rows(TabBar tabs) {
        Object page = ((java.util.Vector) Game.field(tabs, "items")).elementAt(((Integer) Game.field(tabs, "selected")).intValue());
        // An item list keeps its rows under menu and other pages under list; the toString of
        // leftItems gives the bracketed form the tests compare.
        Object list = page instanceof ItemListScreen ? Game.field(page, "menu") : Game.field(page, "list");
        return Game.field(list, "leftItems").toString();
    }

    /** The text of the message on top, which 5 then closes. */
    static String popup() {
        PopupBox box = (PopupBox) waitTop(PopupBox.class);
        String[] lines = (String[]) Game.field(box, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        // 5 closes the box; waiting until it leaves the top keeps the next popup call from reading
        // the same box.
        Game.press(53);
        waitFor(() -> Game.top() != box);
        return text.toString();
    }

    /** Through the village's north exit into the cave. */
    static void toCave() {
        placeParty(10, 2);
        walk(50, 3);
        waitFor(() -> Game.scene() instanceof GameScreen && GameCanvas.mapScreen != null && GameCanvas.mapScreen.id == 34
                && Game.top() == GameCanvas.mapScreen);
    }

    /** A new game in the cave, talking to the guard until his battle starts. */
    static BattleScreen guardBattle() {
        Game.newGame();
        toCave();
        placeParty(8, 7);
        walk(50, 3);
        Game.press(53);
        popup();
        return loaded();
    }

    /** Turns the leader to the key's direction if needed, then presses it once more to step. */
    static void walk(int key, int dir) {
        // The first press only turns the leader when it faces another way; direction 3 goes with 2
        // and direction 0 with 6.
        if (GameCanvas.party[0].direction != dir) {
            Game.press(key);
        }
        Game.press(key);
    }

    static void placeParty(int tx, int ty) {
        for (int i = 0; i < GameCanvas.party.length; i++) {
            GameCanvas.party[i].x = tx << 4;
            GameCanvas.party[i].y = ty << 4;
        }
        Game.sleep(200);
    }

    /** A new game without the potions left by the last one (a new game keeps the bag). */
    /** A new game, the wandering spot held at (14,14), and one step right beside it. */
    static BattleScreen mapBattle() {
        Game.newGame();
        return spotBattle();
    }

    static BattleScreen spotBattle() {
        // Spot 107 is pinned at (14,14); from (12,14) one step with 6 lands beside it on (13,14).
        Game.pin(107, 14, 14);
        placeParty(12, 14);
        walk(54, 0);
        return loaded();
    }

    static BattleScreen loaded() {
        // The battle counts as ready once its monsters exist and loading is over.
        waitFor(() -> Game.scene() instanceof BattleScreen && ((BattleScreen) Game.scene()).getMonsters() != null
                && !Game.scene().loading);
        return (BattleScreen) Game.scene();
    }
}
