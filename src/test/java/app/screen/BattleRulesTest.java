/*
 * Checks battle arithmetic and status rules on the shared running game by setting stats directly
 * and then driving battles with key presses and the helpers from BattleJobsTest. Tests start from
 * Game.newGame or a new battle because party stats, statuses and items stay changed between tests,
 * and random damage is sampled many times so its bounds hold for every roll.
 */
package app.screen;

import static app.screen.BattleJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import app.dialog.TabBar;
import app.state.Actor;
import app.state.Card;
import app.state.GameCanvas;
import app.state.Hero;
import items.Consumable;
import main.Game;

/**
 * The rules under the battle jobs: damage, status effects and their turns, healing items, and the
 * rewards by level gap.
 */
public class BattleRulesTest {
    @Test
    public void damageIsHalvedAtMostByGuardNeverBelowOneAndDoubledWhenEnraged() {
        Game.newGame();
        Hero york = GameCanvas.party[0];
        Card boss = GameCanvas.loadMonster((short) 9);
        // The hero's blow against monster 9 is floored at 1, and the true flag doubles that floor
        // to 2.
        assertEquals(1, york.calcDamageTo(boss, false));
        assertEquals(2, york.calcDamageTo(boss, true));
        int plain = 400 - york.getDefense();
        boolean lower = false;
        york.guarding = true;
        for (int i = 0; i < 200; i++) {
            int dmg = boss.calcDamageTo(york, false);
            // Every roll must fall between half of the lowest unguarded roll and the highest roll
            // cut by one percent; if plain were 100, that is 45 to 108.
            assertTrue(dmg >= plain * 90 / 100 / 2 && dmg <= plain * 110 / 100 * 99 / 100);
            // At least one of the 200 rolls must fall below the unguarded minimum, which shows the
            // guard lowered it.
            lower |= dmg < plain * 90 / 100;
        }
        york.guarding = false;
        assertTrue(lower);
        boss.guarding = true;
        Consumable fire = GameCanvas.getConsumable(20);
        for (int i = 0; i < 20; i++) {
            boss.setStat((byte) 2, boss.getMaxHp());
            int before = boss.getStat(2);
            Actor[] shown = fire.createEffects(york, boss);
            fire.use(york, boss, null);
            // The number on the first effect actor, built before the use, must equal the HP
            // actually lost in each of 20 random rounds.
            assertEquals("a guarded spell deals what it shows", Game.field(shown[0], "number"), before - boss.getStat(2));
        }
    }

    @Test
    public void aHeroStartsAliveAtHisFirstLevelAndRisesNoFurtherThanSixty() throws Exception {
        Game.newGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes a minimal hero record by hand in the order loadBasics reads it, so the loaded
        // hero can be checked for not starting dead.
        out.writeShort(0);
        out.writeUTF("约克");
        out.writeUTF("");
        out.writeUTF("m_01");
        out.writeBoolean(true);
        out.writeShort(1);
        out.write(new byte[]{0, 0, 1});
        Hero first = new Hero();
        first.loadBasics(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertFalse(first.isDead());
        Hero once = GameCanvas.party[0].copy();
        once.setStat((byte) 0, 59);
        Hero more = once.copy();
        once.addStat((byte) 1, once.expForNextLevel());
        // Twenty levels' worth of experience must still stop at 60, and the resulting max HP and
        // attack must equal those of the copy given one level, so growth also stops at the cap.
        more.addStat((byte) 1, more.expForNextLevel() * 20);
        assertEquals(60, more.getStat(0));
        assertEquals("level 60's growth comes once", once.getMaxHp(), more.getMaxHp());
        assertEquals(once.getAttack(), more.getAttack());
    }

    @Test
    public void paralysisLosesTheTurnsItLastsThenTheHeroActsAgain() {
        Game.newGame();
        Hero york = GameCanvas.party[0];
        york.updateStatus((short) 0x10);
        york.setStatusTurns(2);
        BattleScreen b = spotBattle();
        b.getMonsters()[1].setStat((byte) 4, 0);
        boolean lost = false;
        Hero h;
        // Each other hero that gets the menu guards until the menu reaches the paralysed hero;
        // lost records seeing him still under flag 0x10 with fewer than two turns left, meaning a
        // turn was taken from him.
        while ((h = menu()) != york) {
            lost |= york.getStatusFlags() == 0x10 && york.getStatusTurns() < 2;
            pick(GUARD);
            played(b);
        }
        assertTrue(lost);
        assertEquals(0, york.getStatusFlags());
    }

    @Test
    public void aConfusedHeroStrikesWithoutBeingAsked() {
        BattleScreen b = mapBattle();
        Hero york = b.heroes[0];
        b.getMonsters()[1].setStat((byte) 4, 0);
        york.updateStatus((short) 8);
        york.setStatusTurns(99);
        int hit = 0;
        // Counts only the confused hero's own turns; when the menu opens in phase 2 another hero
        // is to act, and that hero guards.
        for (int turn = 0; turn < 3;) {
            waitFor(() -> york.name.equals(log(b)) || Game.top() instanceof app.screens.CircularMenu
                    && ((app.screens.CircularMenu) Game.top()).phase == 2);
            if (!york.name.equals(log(b))) {
                pick(GUARD);
                played(b);
                continue;
            }
            // total also counts the second hero's HP, so a confused blow on an ally counts as a
            // hit as well.
            int before = total(b);
            waitFor(() -> ((Byte) Game.field(b, "state")).byteValue() == 1);
            played(b);
            hit += total(b) < before ? 1 : 0;
            turn++;
        }
        assertTrue(hit > 0);
    }

    @Test
    public void poisonCanFellTheLastMonsterOnItsOwnTurn() {
        BattleScreen b = mapBattle();
        // Only the first monster is left, at 1 HP and poisoned, so the battle must end from the
        // poison alone while the heroes only guard.
        b.getMonsters()[1].setStat((byte) 2, 0);
        Hero slime = b.getMonsters()[0];
        slime.setStat((byte) 2, 1);
        slime.updateStatus((short) 1);
        while (turnOrMessage()) {
            pick(GUARD);
        }
        assertTrue(popup().startsWith("战斗奖励"));
    }

    @Test
    public void healingItemsPassOverTheFallenAndTheTeamItemHealsEveryone() {
        Game.newGame();
        GameCanvas.addItemById(1, 1);
        GameCanvas.addItemById(2, 1);
        Hero lina = GameCanvas.party[1];
        lina.setStat((byte) 2, 0);
        BattleScreen b = spotBattle();
        Hero york = b.heroes[0];
        menu();
        pick(ITEMS);
        assertEquals("[药草, 圣水]", rows((TabBar) waitTop(TabBar.class)));
        // 53 picks the first item and the target offered is the hero; 56 leaves the target on him
        // because the fallen second hero is passed over.
        Game.press(53);
        waitTop(Roll.class);
        assertEquals(york, target(b));
        Game.press(56);
        assertEquals(york, target(b));
        Game.press(-7);
        waitTop(TabBar.class);
        Game.press(56);
        york.setStat((byte) 2, 100);
        Game.press(53);
        waitTop(Roll.class);
        Game.press(53);
        played(b);
        // The team item takes the hero from 100 to 130 HP, yet the fallen hero stays dead.
        assertEquals(130, york.getStat(2));
        assertTrue(lina.isDead());
    }

    @Test
    public void rewardsDoubleAgainstMuchStrongerFoesAndShrinkToOneAgainstWeakOnes() {
        Game.newGame();
        toCave();
        placeParty(8, 4);
        walk(50, 3);
        BattleScreen b = loaded();
        Card boss = b.getMonsters()[0];
        // The boss is cut to 1 HP, and its stat 8 lowered by 390, so the attacks end the battle
        // quickly.
        boss.addStat((byte) 8, -390);
        boss.setStat((byte) 2, 1);
        win(b);
        assertEquals("战斗奖励:每人经验值+4000金钱+500铁剑+1个", popup());
        assertEquals("约克达到9级学会了重击", popup());
        Game.newGame();
        for (int i = 0; i < 2; i++) {
            Hero h = GameCanvas.party[i];
            while (h.getStat(0) < 9) {
                h.addStat((byte) 1, h.expForNextLevel() - h.getStat(1));
            }
        }
        b = spotBattle();
        // Drop rates of -1 keep items out of the reward text, so the assertion sees only
        // experience and gold of 1 each.
        b.getMonsters()[0].dropRate = -1;
        b.getMonsters()[1].dropRate = -1;
        b.getMonsters()[0].setStat((byte) 2, 1);
        b.getMonsters()[1].setStat((byte) 2, 1);
        win(b);
        assertEquals("战斗奖励:每人经验值+1金钱+1", popup());
    }

    /** Attacks the first living monster on every turn until a message shows. */
    static void win(BattleScreen b) {
        while (turnOrMessage()) {
            pick(ATTACK);
            waitTop(Roll.class);
            Game.press(53);
            played(b);
        }
    }

    /**
     * Sums the second hero's HP and the HP of monsters 0 and 1, leaving out the first hero, who is
     * the confused one striking.
     */
    static int total(BattleScreen b) {
        int sum = b.heroes[1].getStat(2);
        for (int i = 0; i < 2; i++) {
            sum += b.getMonsters()[i].getStat(2);
        }
        return sum;
    }
}
