/*
 * Runs a turn-based fight between the party's fighting members and up to three enemies, then puts
 * the map scene back. load suspends the map, saves party poses, and fills heroes, monsters, one
 * Cursor step queue per unit and a linked draw list. clearPages undoes all of this. Each onKey
 * call is one frame: the front step of every unit's queue executes, then handleState moves between
 * state 3 (scan turn gauges), 4 (start the chosen unit's turn), 1 (play queued steps and hit
 * reactions until everything settles) and 2 (results). Hero choices arrive through onPageChosen
 * and the static helpers, which write the shared turn fields and requestedState.
 */
package app.screen;

import game.task.Cursor;
import engine.data.Animation;
import engine.data.Frame;
import game.npc.NpcInfo;
import app.dialog.Drawable;
import app.dialog.Entity;
import app.dialog.PopupBox;
import app.dialog.TabBar;
import app.util.PakFile;
import app.util.Util;
import items.Consumable;
import items.Item;
import app.screens.CircularMenu;
import app.state.Actor;
import app.state.Card;
import app.state.EffectSprite;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.ListEntry;
import app.state.MapEntry;
import app.state.WorldScene;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances come only from fromCursor or fromSource, and each fills one of battleRecord and
 * battleSource. Background, music, enemies, escape and retreat checks test battleRecord first and
 * fall back to battleSource, so one of the two must be set before load runs.
 */
public final class BattleScreen extends Scene implements Drawable {
    /**
     * Row i gives the x and y for hero slot i. monsterPositions does the same for enemy slot i.
     * Only three rows exist, so slot indexes above 2 would go out of range.
     */
    private static final short[][] heroPositions;
    private static final short[][] monsterPositions;
    private Image background = null;
    private Image borderImage = null;
    private Image missImage = null;
    private Image angryImage = null;
    /**
     * These public statics are filled by loadImages and set back to null by clearPages. They hold
     * images only while a battle is loaded, and drawStatusIcons checks statusImage for null before
     * using it.
     */
    public static Image statusImage;
    public static Image[] attrIcons;
    public static Image upArrow;
    public static Image downArrow;
    private static Image[] iconImages;
    private static Image[] optionImages;
    private Image highlightImage = null;
    private Image arrowImage = null;
    /**
     * Result popups built on entry to state 2. handleResultState shows them one per frame, in the
     * order they were added, before it picks the next screen.
     */
    private Vector messages = new Vector();
    public Hero[] heroes = null;
    /**
     * Always three slots, indexed like monsterPositions. A slot stays null when its enemy id is 0,
     * so every loop over this array checks for null.
     */
    private Card[] monsters = null;
    /**
     * Overlay sprites such as damage numbers, miss and angry marks, and skill effects. They are
     * painted after the draw list, ticked in tickAll, and emptied when state 1 is left, so an
     * overlay lasts only for the turn that created it.
     */
    private Vector effects = new Vector();
    /**
     * Head of the actor chain walked through next in paint. initDrawList builds it from heroes,
     * then monsters, and onKey can append more actors. clearPages unlinks the heroes again.
     */
    private Actor drawList = null;
    /**
     * Effect sprite of the skill being played. reactToSkillHits reads its animation in preference
     * to the caster's, and the exit from state 1 clears it.
     */
    private Actor skillEffect = null;
    /**
     * Mean of stat 0 over the filled enemy slots, set in initMonsters. The escape roll in
     * onPageChosen compares the runner's stat 0 against it.
     */
    private int averageLevel = 0;
    /**
     * Snapshot taken by saveState before the heroes are moved to battle positions. clearPages
     * reads it back by party index, so the party must keep its length during the battle.
     */
    private int[] savedPosition = null;
    private int[] savedStates = null;
    private int[] savedDirections = null;
    private int[] savedFrames = null;
    private int[][] savedEntryPoses = null;
    /**
     * Battle description used by fromCursor. Its backgroundId, musicId, enemy ids and option bits
     * replace the matching battleSource calls, and finish is called on it in clearPages.
     */
    private Cursor battleRecord = null;
    /**
     * Maps each unit to the Vector of Cursor steps it will play. Only units registered in
     * initHeroes or initMonsters have a queue. For any other owner, Hashtable.get returns null and
     * queueStep fails.
     */
    private Hashtable actionQueues = null;
    private CircularMenu actionMenu = null;
    private Hero activeUnit = null;
    private Hero targetUnit = null;
    private Consumable activeSkill = null;
    /**
     * Set by whoever starts the turn's action. State 1 reads it to decide how targets react to hit
     * frames.
     */
    private byte hitReaction = 0;
    /**
     * pickTargets reads it: value 1 aims at the side opposing the acting unit, any other value at
     * the unit's own side.
     */
    private byte targetSide = 1;
    /**
     * 1 reacts on targetUnit alone. 2 reacts on a whole side, as in reactToAttackHits and
     * reactToSkillHits.
     */
    private byte targetMode = 1;
    /**
     * Set to true when a hero is picked in state 3, and to false at the start of a monster's turn.
     * pickTargets uses it to tell which side is opposing.
     */
    private boolean heroTurn = true;
    /**
     * Written by dialog callbacks while a page is open and read once per frame by onKey. 5 means
     * no change, and the initial 3 is never read because no page is open before the first frame.
     */
    private byte requestedState = 3;
    private int savedMusic = -1;
    private MapEntry battleSource = null;
    /**
     * Text strip across the top logHeight pixels of the screen. It shows the acting unit's name or
     * the chosen action.
     */
    private ItemLabel battleLog = new ItemLabel(this, null);
    /**
     * Only the length of this array is used: paint insets the log panel by 3 pixels on every side.
     */
    private static int[] borderColors;
    public static int logHeight;
    private static int[] actionColors;
    public static final int[] barColors;
    private static int[] mpColors;
    /**
     * Height of the three hero status cells along the bottom edge. The background is drawn so its
     * bottom meets the top of these cells.
     */
    public static int cellSize;
    /**
     * Vertical gap inside a status cell. Four rows of 8-pixel bars take 32 of the 64 pixels, and
     * the remaining 32 split into 5 gaps of 6 pixels with integer division.
     */
    private static int barOffset;
    /**
     * Both widths come from four fifths of the screen width split three ways. A 240-pixel screen
     * gives 960 / 5 = 192, then 64 for barWidth, and statBarWidth is 64 less the HP icon width and
     * a 5-pixel gap.
     */
    private int statBarWidth = 0;
    private int barWidth = 0;
    private boolean missed = false;
    /**
     * Battle state for handleState: 0 waiting on a page, 1 playing actions, 2 results, 3 scanning
     * turn gauges, 4 starting a turn.
     */
    private byte state = -1;
    /**
     * The scan positions persist between frames, so state 3 resumes after the last unit it picked
     * instead of favouring slot 0.
     */
    private int heroCursor = 0;
    private int monsterCursor = 0;
    /**
     * Matched by index in onPageChosen: 0 normal attack, 1 item tabs, 2 AttackMenu, 3 guard, 4
     * escape, 5 MagicMenu. The same array supplies the CircularMenu labels, so order and meaning
     * must change together.
     */
    private static String[] menuLabels;

    static {
        heroPositions = new short[][]{{211, 195}, {196, 211}, {206, 247}};
        monsterPositions = new short[][]{{44, 193}, {71, 220}, {46, 250}};
        statusImage = null;
        attrIcons = null;
        upArrow = null;
        downArrow = null;
        iconImages = null;
        optionImages = null;
        borderColors = new int[]{10436618, 10436618, 10436618};
        logHeight = 64;
        actionColors = new int[]{16775680, 16775680, 16775680, 16775680, 16748800, 16748800, 16748800, 16748800};
        barColors = new int[]{65310, 65310, 65310, 65310, 41491, 41491, 41491, 41491};
        mpColors = new int[]{982271, 982271, 982271, 982271, 2236156, 2236156, 2236156, 2236156};
        cellSize = 64;
        barOffset = (64 - (barColors.length << 2)) / 5;
        menuLabels = new String[]{"\u653b\u51fb", "\u7269\u54c1", "\u9b54\u6cd5", "\u9632\u5fa1", "\u9003\u8dd1",
                "\u7edd\u6280"};
    }

    /**
     * The record supplies backgroundId, musicId, enemy1 to enemy3 and the option bits used for
     * escape and retreat.
     */
    public static BattleScreen fromCursor(Cursor record) {
        BattleScreen screen;
        (screen = new BattleScreen()).battleRecord = record;
        return screen;
    }

    /**
     * Uses the map entry's background, music, enemy ids, canEscape and canRetreat. clearPages
     * marks this entry as triggered and inactive.
     */
    public static BattleScreen fromSource(MapEntry source) {
        BattleScreen screen;
        (screen = new BattleScreen()).battleSource = source;
        return screen;
    }

    /**
     * Code 4 is passed to Scene. The field defaults run before this body, so the log strip is
     * sized after battleLog has been created.
     */
    private BattleScreen() {
        super((byte) 4);
        battleLog.x = 0;
        battleLog.y = 0;
        battleLog.width = main.GameCanvas.screenWidth;
        battleLog.height = logHeight;
        // Same formula as statBarWidth without the icon and gap. It is the width of the turn-gauge
        // bar at the top of each hero cell.
        barWidth = (main.GameCanvas.screenWidth << 2) / 5 / 3;
        statBarWidth = (main.GameCanvas.screenWidth << 2) / 5 / 3 - GameCanvas.hpImage.getWidth() - 5;
        // Starts in the gauge-scanning state. The first onKey runs state 3's update step directly,
        // with no enter step.
        state = 3;
        // Recomputed from the public cellSize at each construction, so a changed cellSize moves
        // the rows for the next battle.
        barOffset = (cellSize - (barColors.length << 2)) / 5;
    }

    /**
     * Needs battleRecord or battleSource to be set. The background name is built from that
     * source's id, and the images come from battle.pak.
     */
    private void loadImages() {
        if (battleRecord != null) {
            background = Util.loadImage("/b" + battleRecord.backgroundId + ".png");
        } else {
            background = Util.loadImage("/b" + battleSource.getBackground() + ".png");
        }
        // When the id-based background cannot be loaded, the background with id 0 is used instead.
        if (background == null) {
            background = Util.loadImage("/b0.png");
        }
        PakFile pak = PakFile.open("/battle.pak");
        statusImage = pak.getImage("status.png");
        attrIcons = new Image[3];
        attrIcons[0] = pak.getImage("a.png");
        attrIcons[1] = pak.getImage("d.png");
        attrIcons[2] = pak.getImage("s.png");
        upArrow = pak.getImage("up.png");
        downArrow = pak.getImage("down.png");
        missImage = pak.getImage("miss.png");
        borderImage = pak.getImage("statusBorder.png");
        angryImage = pak.getImage("angry.png");
        // Six icon and option images, indexed like menuLabels, are passed together to the
        // CircularMenu built in handleState.
        iconImages = new Image[6];
        optionImages = new Image[6];
        for (int i = 0; i < 6; i++) {
            iconImages[i] = pak.getImage("ficon" + i + ".png");
            optionImages[i] = pak.getImage("foption" + i + ".png");
        }
        highlightImage = pak.getImage("hlight.png");
        arrowImage = pak.getImage("arrowr.png");
    }

    /**
     * Order matters here. Entry poses are read before unloadMap, and saveState runs before
     * initHeroes moves and re-poses the party. actionQueues must exist before initHeroes and
     * initMonsters register their queues, and the draw list needs both unit arrays. loading stays
     * true throughout, so paint draws only the progress bar.
     */
    public final void load() {
        loading = true;
        GameCanvas.reset();
        // Frame and direction of each map entry are kept so clearPages can restore them after
        // reloadMap, but only if the reloaded map has the same entry count.
        MapEntry[] entries;
        if ((entries = GameCanvas.mapScreen.getEntries()) != null) {
            savedEntryPoses = new int[entries.length][2];
            for (int i = 0; i < savedEntryPoses.length; i++) {
                savedEntryPoses[i][0] = entries[i].getFrame();
                savedEntryPoses[i][1] = entries[i].getDirection();
            }
        }
        // The map is cleared and unloaded, and a gc with a short pause follows, before the battle
        // images are loaded.
        GameCanvas.clearEffects();
        GameCanvas.mapScreen.suspend();
        GameCanvas.mapScreen.unloadMap();
        System.gc();
        Util.sleep(100L);
        super.setProgress(10);
        main.GameCanvas.instance.requestRepaint();
        GameCanvas.now();
        actionQueues = new Hashtable();
        loadImages();
        super.setProgress(20);
        main.GameCanvas.instance.requestRepaint();
        saveState();
        initHeroes();
        initMonsters();
        initDrawList();
        // The map's track is kept for clearPages. A record with a negative musicId leaves the
        // current music playing, because the battleSource branch runs only when there is no
        // record.
        savedMusic = GameCanvas.currentMidi;
        if (battleRecord != null && battleRecord.musicId >= 0) {
            GameCanvas.playMidi(battleRecord.musicId, -1);
        } else if (battleSource != null) {
            GameCanvas.playMidi(battleSource.getMusic(), -1);
        }
        super.setProgress(100);
        main.GameCanvas.instance.requestRepaint();
        loading = false;
    }

    /**
     * Tears down the battle and restores the map. Members who died are brought back with stat 2
     * set to 1. Each member gets its saved state, frame and direction, and every member is placed at the
     * leader's saved position.
     */
    public final void clearPages() {
        super.clearPages();
        loading = true;
        GameCanvas.reset();
        super.setProgress(0);
        super.clearPages();
        background = null;
        statusImage = null;
        attrIcons = null;
        upArrow = null;
        downArrow = null;
        angryImage = null;
        missImage = null;
        borderImage = null;
        actionQueues.clear();
        actionQueues = null;
        actionMenu = null;
        // Index i of the saved arrays belongs to party index i. All members get the leader's saved
        // x and y, so followers rejoin at the leader's spot.
        for (int i = 0; i < GameCanvas.party.length; i++) {
            Hero member;
            if ((member = GameCanvas.party[i]).isDead()) {
                member.setStat((byte) 2, 1);
            }
            member.clearBonuses();
            member.updateStatus((short) 0);
            // Replaces the battle-specific "am_" info that initHeroes loaded with the one named by
            // the member's spriteName.
            member.npcInfo = NpcInfo.load(member.spriteName);
            member.setState(savedStates[i], savedFrames[i]);
            member.setDirection(savedDirections[i]);
            GameCanvas.party[i].x = savedPosition[0];
            GameCanvas.party[i].y = savedPosition[1];
        }
        GameCanvas.mapScreen.setPlayer(GameCanvas.party[0]);
        if (heroes != null) {
            // Clears the prev and next links that initDrawList set, so no party member stays
            // chained to battle actors.
            for (int i = 0; i < heroes.length; i++) {
                Actor hero;
                if ((hero = heroes[i]) != null) {
                    hero.prev = null;
                    hero.next = null;
                }
            }
        }
        heroes = null;
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                monsters[i].kill();
                monsters[i].kill();
            }
        }
        monsters = null;
        super.setProgress(30);
        main.GameCanvas.instance.requestRepaint();
        long start = GameCanvas.now();
        GameCanvas.mapScreen.reloadMap();
        MapEntry[] entries;
        // The saved poses are reapplied only when the map and the snapshot both exist and have the
        // same length, so a map whose entry count changed keeps its fresh poses.
        if (GameCanvas.mapScreen != null && (entries = GameCanvas.mapScreen.getEntries()) != null && savedEntryPoses != null
                && entries.length == savedEntryPoses.length) {
            for (int i = 0; i < entries.length; i++) {
                // Keeps each entry's current state and sets only the saved frame and direction.
                entries[i].setState(entries[i].state, savedEntryPoses[i][0]);
                entries[i].setDirection(savedEntryPoses[i][1]);
            }
        }
        super.setProgress(60);
        main.GameCanvas.instance.requestRepaint();
        GameCanvas.mapScreen.resume();
        super.setProgress(100);
        main.GameCanvas.instance.requestRepaint();
        if (battleSource != null) {
            battleSource.triggered = true;
            battleSource.active = false;
            battleSource.changed = true;
            battleSource.refresh();
        }
        if (battleRecord != null) {
            battleRecord.finish();
        }
        GameCanvas.playMidi(savedMusic, -1);
        // keep the loading screen up for at least 1.5 seconds
        long wait;
        // For example, if the reload took 400 ms the sleep is 1100 ms. If it already took 1500 ms
        // or more, a 100 ms sleep is used instead of a zero or negative one.
        Util.sleep((wait = 1500L - (GameCanvas.now() - start)) <= 0L ? 100L : wait);
        loading = false;
    }

    /**
     * An enemy id of 0 leaves its slot null. Slot i always stands at monsterPositions[i], so an
     * empty middle slot leaves a gap on screen.
     */
    private void initMonsters() {
        monsters = new Card[3];
        if (battleRecord != null) {
            monsters[0] = battleRecord.enemy1 == 0 ? null : GameCanvas.loadMonster(battleRecord.enemy1);
            monsters[1] = battleRecord.enemy2 == 0 ? null : GameCanvas.loadMonster(battleRecord.enemy2);
            monsters[2] = battleRecord.enemy3 == 0 ? null : GameCanvas.loadMonster(battleRecord.enemy3);
        } else {
            monsters[0] = battleSource.enemy1 == 0 ? null : GameCanvas.loadMonster(battleSource.enemy1);
            monsters[1] = battleSource.enemy2 == 0 ? null : GameCanvas.loadMonster(battleSource.enemy2);
            monsters[2] = battleSource.enemy3 == 0 ? null : GameCanvas.loadMonster(battleSource.enemy3);
        }
        // Levels 4 and 6 with one slot empty give levelSum 10 and count 2, so averageLevel is 5.
        // Integer division drops any remainder.
        int count = 0;
        int levelSum = 0;
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                levelSum += monsters[i].getStat(0);
                count++;
                actionQueues.put(monsters[i], new Vector());
                monsters[i].load();
                monsters[i].setState(0, -1);
                monsters[i].x = monsterPositions[i][0];
                monsters[i].y = monsterPositions[i][1];
                monsters[i].resetTurnGauge();
            }
        }
        // At least one enemy slot must be filled, since count is the divisor. This average feeds
        // the escape chance in onPageChosen.
        averageLevel = levelSum / count;
    }

    /**
     * Layers from back to front: fill, background, log panel, bottom status cells, draw-list
     * actors, overlays, status icons, then open pages, so menus stay on top.
     */
    public final void paint(Graphics g) {
        fillBackground(g);
        // While loading is set, only the progress fill is drawn.
        if (loading) {
            Scene.drawProgressBar(g, progress);
            return;
        }
        if (background != null) {
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT. The image's bottom-left corner sits at
            // the top of the status row.
            g.drawImage(background, 0, main.GameCanvas.screenHeight - cellSize, 36);
        }
        int width = main.GameCanvas.screenWidth;
        int height = logHeight;
        g.setColor(14715919);
        // The panel behind the log text is inset by borderColors.length, which is 3, on every
        // side.
        g.fillRect(0 + borderColors.length, 0 + borderColors.length, width - 2 * borderColors.length,
                height - 2 * borderColors.length);
        battleLog.draw(g, 0, 0);
        int cellWidth = 0;
        // cellX uses the width from the previous pass, which is screenWidth / 3 for slots 0 and 1.
        // On a 241-pixel screen the cells start at 0, 80 and 160 and are 80, 80 and 81 wide, so
        // the last cell takes the remainder.
        for (int slot = 0; slot < 3; slot++) {
            int cellX = slot * cellWidth;
            int cellY = main.GameCanvas.screenHeight - cellSize;
            cellWidth = slot == 2 ? main.GameCanvas.screenWidth - (main.GameCanvas.screenWidth / 3 << 1) : main.GameCanvas.screenWidth / 3;
            // Cells beyond the number of fighting heroes are drawn as empty boxes.
            Hero hero = slot >= heroes.length ? null : heroes[slot];
            g.setColor(2377311);
            g.fillRect(cellX + 1, cellY + 1, cellWidth - 3, cellSize - 3);
            g.setColor(0);
            g.drawRect(cellX, cellY, cellWidth - 1, cellSize - 1);
            if (hero != null) {
                int barX = cellX + cellWidth / 10;
                int barY = cellY + barOffset;
                int barHeight = barColors.length;
                // Despite the variable name, the top bar shows the hero's turn gauge, not HP.
                int hpPercent = hero.getTurnGaugePercent();
                g.setColor(0);
                g.fillRect(barX, barY, barWidth, barHeight);
                // With barWidth 64 and a gauge at 50, the first 32 columns are coloured. At 0
                // nothing is drawn, so the step divisions below never divide by zero.
                int filled = barWidth * hpPercent / 100;
                int endColor = 16775680;
                int color = 16729601;
                // gradient from orange to yellow over the filled part
                if (filled != 0) {
                    // red stays at 255
                    int redStep = 0;
                    // With 32 filled columns greenStep is 180 / 32 = 5, so green climbs 70, 75, 80
                    // and so on, capped at 255. Over 180 columns the integer step would be 0, so
                    // it is forced to 1.
                    int greenStep;
                    if ((greenStep = 180 / filled) == 0) {
                        greenStep = 1;
                    }
                    int blueStep;
                    if ((blueStep = -1 / filled) == 0) {
                        blueStep = -1;
                    }
                    // Each column is a one-pixel vertical line of the current colour, and the next
                    // colour is computed after drawing. Once the colour equals endColor it stops
                    // changing.
                    for (int column = 0; column < filled; column++) {
                        g.setColor(color);
                        g.drawLine(barX + column, barY, barX + column, barY + barHeight - 1);
                        if (color != endColor) {
                            int red;
                            if ((red = 255 + column * redStep) > 255) {
                                red = 255;
                            } else if (red < 0) {
                                red = 0;
                            }
                            int green;
                            if ((green = 70 + column * greenStep) > 255) {
                                green = 255;
                            } else if (green < 0) {
                                green = 0;
                            }
                            int blue;
                            if ((blue = 1 + column * blueStep) > 255) {
                                blue = 255;
                            } else if (blue < 0) {
                                blue = 0;
                            }
                            color = red << 16 | green << 8 | blue;
                        }
                    }
                }
                // The HP row starts one gap below the turn bar. Icons use anchor 20, which is TOP
                // | LEFT. With barOffset 6 the row is 14 pixels below barY.
                int rowY = barY + (barOffset + barColors.length);
                g.drawImage(GameCanvas.hpImage, barX, rowY, 20);
                int valueX = barX + (5 + GameCanvas.hpImage.getWidth());
                // HP row: getHpPercent sets the bar fill and stat 2 is printed over it. The MP row
                // below does the same with getMpPercent and stat 4.
                Util.drawBar(g, statBarWidth, valueX, rowY, hero.getHpPercent(), barColors);
                Util.drawNumber(g, GameCanvas.digitImage, hero.getStat(2), valueX, rowY);
                int iconX = cellX + cellWidth / 10;
                rowY = rowY + (barOffset + barColors.length);
                g.drawImage(GameCanvas.mpImage, iconX, rowY, 20);
                valueX = iconX + (5 + GameCanvas.mpImage.getWidth());
                Util.drawBar(g, statBarWidth, valueX, rowY, hero.getMpPercent(), mpColors);
                Util.drawNumber(g, GameCanvas.digitImage, hero.getStat(4), valueX, rowY);
                rowY = rowY + (barOffset + mpColors.length);
                iconX = cellX + cellWidth / 10;
                g.drawImage(GameCanvas.apImage, iconX, rowY, 20);
                valueX = iconX + (5 + GameCanvas.apImage.getWidth());
                // The third row passes stat 6 directly as the bar value instead of a percent
                // getter.
                Util.drawBar(g, statBarWidth, valueX, rowY, hero.getStat(6), actionColors);
                Util.drawNumber(g, GameCanvas.digitImage, hero.getStat(6), valueX, rowY);
            }
        }
        // Walks the chain from drawList through next. Any actor appended by onKey is painted here
        // from then on.
        for (Actor actor = drawList; actor != null; actor = actor.next) {
            actor.paint(g, actor.x, actor.y);
        }
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                Actor effect;
                (effect = (Actor) effects.elementAt(i)).paint(g, effect.x, effect.y);
            }
        }
        // Status icons are hidden while actions play in state 1. Monsters get theirs centred above
        // the sprite, and heroes get theirs shifted left and drawn mirrored.
        if (state != 1) {
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i] != null && !monsters[i].isDead() && monsters[i].action != null) {
                    drawStatusIcons(g, monsters[i], monsters[i].x + monsters[i].width / 2,
                            monsters[i].y - monsters[i].height, false);
                }
            }
            for (int i = 0; i < heroes.length; i++) {
                Hero hero;
                if (!(hero = heroes[i]).isDead() && hero.action != null) {
                    drawStatusIcons(g, hero, hero.x - hero.width / 2 - borderImage.getWidth() / 2,
                            hero.y - hero.height * 3 / 4, true);
                }
            }
        }
        // Open pages such as the action menu and popups are painted last, over the battle.
        paintPages(g);
    }

    /**
     * Only the action menu's choice is handled. Any other chosen page is simply killed. Each
     * branch either keeps the menu alive for another choice, returns without change, or kills the
     * menu so the turn can continue with whatever requestedState was set.
     */
    public final void onPageChosen(Entity page) {
        if (page == actionMenu) {
            String label;
            if ((label = actionMenu.getSelectedLabel()).equals(menuLabels[0])) {
                actionMenu.alive = false;
                targetMode = 1;
                Roll roll;
                // Target selection uses the monsters array. A result other than 1 counts as
                // cancelled: the menu comes back and the log reverts to the unit's name.
                if ((roll = new Roll(this, monsters, targetSide, targetMode, false)).run() != 1) {
                    actionMenu.alive = true;
                    battleLog.setTarget(null);
                    battleLog.setText(activeUnit.name);
                    return;
                }
                // The attack steps are queued on activeUnit at once. requestedState 1 makes onKey
                // switch to playback on this frame, after the page has handled the key.
                Hero target = roll.getResult();
                targetSide = 1;
                targetMode = 1;
                hitReaction = 0;
                targetUnit = target;
                battleLog.setText(activeUnit.name + "的普通攻击");
                performHeroAttack(activeUnit, targetUnit);
                requestedState = 1;
                // Killing the menu ends the hero's choice. If it were left alive, the menu would
                // stay on top of the playback.
                actionMenu.kill();
            } else if (label.equals(menuLabels[5])) {
                if (activeUnit.isSkillSealed()) {
                    PopupBox.createTimedMessage("无法使用技能!", 3000L).run();
                    return;
                }
                actionMenu.alive = false;
                // The panel takes the middle four fifths of the width, starting one tenth in, and
                // three quarters of the height, starting one eighth down.
                TabBar panel = new TabBar(main.GameCanvas.screenWidth / 10, main.GameCanvas.screenHeight / 8,
                        (main.GameCanvas.screenWidth << 2) / 5, main.GameCanvas.screenHeight * 3 / 4);
                panel.addItem(new MagicMenu(this, activeUnit));
                // run() returning 2 returns to the action menu. Any other value closes the menu,
                // and the chosen entry is expected to have queued its action through
                // startHeroSkill or startItemUse.
                if (panel.run() != 2) {
                    actionMenu.kill();
                    return;
                }
                actionMenu.alive = true;
            } else if (label.equals(menuLabels[4])) {
                // Option bit 1 of the record, or canEscape of the map source, allows escape.
                // requestedState 2 ends the battle through handleResultState, while a failed attempt still uses
                // up the turn with requestedState 1.
                if (battleRecord != null ? (battleRecord.options & 1) == 0 : !battleSource.canEscape()) {
                    PopupBox.createTimedMessage("无法逃跑!", 3000L).run();
                    return;
                }
                Hero runner = activeUnit;
                boolean escaped;
                if (runner != null) {
                    // escape chance depends on the level difference to the enemies' average
                    int level;
                    int chance;
                    // Equal levels give 100 - 2500 / 50 = 50. Level 20 against average 10 gives
                    // 100 - 2500 / 60 = 59. Level 5 against 10 gives 2500 / 55 = 45. The chance
                    // moves away from 50 as the gap grows.
                    if ((level = runner.getStat(0)) >= averageLevel) {
                        chance = 100 - 100 * 25 / (level - averageLevel + 50);
                    } else {
                        chance = 2500 / (50 - level + averageLevel);
                    }
                    escaped = Util.random(100) < chance;
                } else {
                    escaped = false;
                }
                app.dialog.Scene message;
                if (escaped) {
                    message = PopupBox.createTimedMessage("逃跑成功!", 3000L);
                    requestedState = 2;
                } else {
                    message = PopupBox.createTimedMessage("逃跑失败!", 3000L);
                    requestedState = 1;
                }
                message.run();
                // The popup runs before the menu is killed. On a failed escape the turn moves on
                // to state 1 with nothing queued.
                actionMenu.kill();
            } else if (label.equals(menuLabels[2])) {
                if (activeUnit.isMagicSealed()) {
                    PopupBox.createTimedMessage("无法使用魔法!", 3000L).run();
                    return;
                }
                actionMenu.alive = false;
                TabBar panel = new TabBar(main.GameCanvas.screenWidth / 10, main.GameCanvas.screenHeight / 8,
                        (main.GameCanvas.screenWidth << 2) / 5, main.GameCanvas.screenHeight * 3 / 4);
                panel.addItem(new AttackMenu(this, activeUnit));
                if (panel.run() != 2) {
                    actionMenu.kill();
                    return;
                }
                actionMenu.alive = true;
            } else {
                // Guard takes the turn at once, with no animation queued. The guarding flag is
                // read by reactToHit for the hit reaction.
                if (label.equals(menuLabels[3])) {
                    requestedState = 1;
                    activeUnit.guarding = true;
                } else {
                    if (!label.equals(menuLabels[1])) {
                        return;
                    }
                    actionMenu.alive = false;
                    TabBar tabs = new TabBar(main.GameCanvas.screenWidth / 10, main.GameCanvas.screenHeight / 8,
                            (main.GameCanvas.screenWidth << 2) / 5, main.GameCanvas.screenHeight * 3 / 4);
                    // Two item list tabs with modes 0 and 1 share one panel. Returning 2 from run
                    // goes back to the action menu; any other result falls through to kill it.
                    tabs.addItem(new ItemListScreen(this, (byte) 0));
                    tabs.addItem(new ItemListScreen(this, (byte) 1));
                    if (tabs.run() == 2) {
                        actionMenu.alive = true;
                        return;
                    }
                }
                actionMenu.kill();
            }
            return;
        }
        // Pages other than the action menu have no choice handling here and are closed when
        // chosen.
        page.kill();
    }

    public final void onPageClosed(Entity page) {
        Scene.removePage(page);
    }

    /**
     * Returns null when the item or the target is missing; startItemUse then puts that null into
     * its parallel group. Otherwise there are two or three steps: the opening step, the effect
     * sprites' rise if there are any, and the status branch.
     */
    private Cursor[] buildItemCursors(Hero target, Item item) {
        if (item != null && target != null) {
            Vector steps = new Vector();
            Cursor first;
            // Items aimed at the opposing side play the target's action 2 pose. Others show the
            // fixed effect "r_576" at the target's feet.
            if (item.targetSide == 1) {
                first = Cursor.animate(target, 2, 0, 0, null, false);
            } else {
                first = Cursor.effectAt("r_576", (short) target.x, (short) target.y, 0);
            }
            steps.addElement(first);
            Actor[] sprites;
            // Effect sprites are overlays, so they are drawn and ticked like damage numbers and
            // cleared at the end of the turn.
            if ((sprites = item.createEffects(null, target)) != null) {
                for (int i = 0; i < sprites.length; i++) {
                    addOverlay(sprites[i]);
                }
                // Each sprite rises by half the target's height, and all sprites move together in
                // one parallel step.
                Cursor[][] moves = new Cursor[sprites.length][1];
                for (int i = 0; i < moves.length; i++) {
                    moves[i][0] = Cursor.moveTo(sprites[i].x, sprites[i].y - target.height / 2, sprites[i], 2, 1);
                }
                steps.addElement(Cursor.parallel(moves));
            }
            steps.addElement(buildStatusCursor(target));
            Cursor[] list = new Cursor[steps.size()];
            steps.copyInto(list);
            return list;
        }
        return null;
    }

    /**
     * Every step goes onto the attacker's own queue, so they play one after another. fromRight
     * picks the target side the attacker stops beside and the direction of the miss nudge.
     */
    private void performMonsterAttack(Hero attacker, Hero target, boolean fromRight) {
        if (attacker != null && target != null) {
            int startX = attacker.x;
            int startY = attacker.y;
            // The roll must exceed 95, or exceed 20 if the attacker is darkened. When missed is
            // true the strike takes the miss path: no damage, the miss image, and a nudge on the
            // target.
            missed = Util.random(100) > 95 - (attacker.isDarkened() ? 75 : 0);
            // The walk to the target and back happens only when global flag 1 is off and
            // attackType is 1. Otherwise the attacker strikes from where it stands.
            if (!GameCanvas.flags[1] && attacker.attackType == 1) {
                short destX;
                if (fromRight) {
                    destX = (short) (target.x + target.width / 2 + attacker.width / 2);
                } else {
                    destX = (short) (target.x - target.width / 2 - attacker.width / 2);
                }
                queueStep(attacker, Cursor.moveTo(destX, target.y + 1, attacker, 999, 2));
            }
            // On a miss the target is first pushed half its width away from the attacker's side.
            // After the miss mark it moves back to its own x and y.
            if (missed) {
                if (fromRight) {
                    queueStep(attacker, Cursor.moveTo(target.x - target.width / 2, target.y, target, 4, 2));
                } else {
                    queueStep(attacker, Cursor.moveTo(target.x + target.width / 2, target.y, target, 4, 2));
                }
            }
            queueStep(attacker, Cursor.animate(attacker, 1, 0, 0, null, false));
            int numberY = target.y - target.height / 2;
            if (!missed) {
                int damage = attacker.calcDamageTo(target, false);
                // Damage is computed now but subtracted from stat 2 only when this step plays. On
                // a hit the target's stat 6 also grows by 2.
                queueStep(attacker, Cursor.changeStat(target, (byte) 2, (short) -damage, (byte) 0));
                queueStep(attacker, Cursor.changeStat(target, (byte) 6, (short) 2, (byte) 0));
                Image digits = GameCanvas.redDigitImage;
                // The digit strip holds 10 glyphs, so one digit is width / 10. For 123 with a
                // 70-pixel strip the number starts 3 * 70 / 10 / 2 = 10 pixels left of the
                // target's x.
                int textX = target.x - String.valueOf(damage).length() * digits.getWidth() / 10 / 2;
                Actor[] numbers;
                (numbers = new Actor[1])[0] = WorldScene.createNumber(damage, textX, numberY, GameCanvas.redDigitImage);
                addOverlay(numbers[0]);
                Cursor[] steps;
                if ((steps = buildRiseCursors(numbers, target)) != null) {
                    for (int i = 0; i < steps.length; i++) {
                        queueStep(attacker, steps[i]);
                    }
                }
            } else {
                // The miss image is centred on the target and drifts up by half the target's
                // height.
                int missX = target.x - missImage.getWidth() / 2;
                WorldScene miss = WorldScene.create(missImage, missX, numberY);
                addOverlay(miss);
                queueStep(attacker, Cursor.moveTo(missX, numberY - target.height / 2, miss, 2, 1));
                queueStep(attacker, Cursor.moveTo(target.x, target.y, target, 4, 2));
            }
            if (!GameCanvas.flags[1] && attacker.attackType == 1) {
                queueStep(attacker, Cursor.moveTo((short) startX, (short) startY, attacker, 999, 2));
            }
            // The final step returns the attacker to action 0.
            queueStep(attacker, Cursor.animate(attacker, 0, -1, -1, null, false));
        }
    }

    /**
     * Gives two steps: all sprites rising 20 pixels together, then the target's status branch.
     * Returns null if either argument is null.
     */
    private Cursor[] buildRiseCursors(Actor[] sprites, Hero target) {
        if (target != null && sprites != null) {
            Vector steps = new Vector();
            Cursor[][] moves = new Cursor[sprites.length][1];
            for (int i = 0; i < sprites.length; i++) {
                moves[i][0] = Cursor.moveTo(sprites[i].x, sprites[i].y - 20, sprites[i], 2, 1);
            }
            steps.addElement(Cursor.parallel(moves));
            steps.addElement(buildStatusCursor(target));
            Cursor[] list = new Cursor[steps.size()];
            steps.copyInto(list);
            return list;
        }
        return null;
    }

    /**
     * The result selects among three conditions on the unit's stat 2: 1, getMaxHp() / 5, and
     * one less than that. For example, max HP 50 gives 10 and 9. Each branch ends by jumping
     * back to itself. Only non-monster units (role other than 8) pass the extra true to animate.
     */
    private static Cursor buildStatusCursor(Hero unit) {
        if (unit == null) {
            return null;
        }
        // Type 8 marks monsters throughout this class, for example in reactToHit and the monster
        // branch of state 4.
        boolean isMonster = unit.type == 8;
        Cursor[] branches;
        (branches = new Cursor[3])[0] = Cursor.when(unit, (byte) 2, (byte) 2, 1, null);
        branches[0].children = new Cursor[2];
        if (isMonster) {
            branches[0].children[0] = Cursor.animate(unit, 3, 0, -1, null, false);
        } else {
            branches[0].children[0] = Cursor.animate(unit, 3, 0, -1, null, false, true);
        }
        branches[0].children[1] = Cursor.jumpTo(branches[0]);
        branches[1] = Cursor.when(unit, (byte) 2, (byte) 2, (short) (unit.getMaxHp() / 5), null);
        branches[1].children = new Cursor[2];
        branches[1].children[0] = Cursor.animate(unit, 0, -1, -1, null, false);
        branches[1].children[1] = Cursor.jumpTo(branches[1]);
        branches[2] = Cursor.when(unit, (byte) 2, (byte) 0, (short) (unit.getMaxHp() / 5 - 1), null);
        branches[2].children = new Cursor[2];
        branches[2].children[0] = Cursor.animate(unit, 0, -1, -1, null, false);
        branches[2].children[1] = Cursor.jumpTo(branches[2]);
        return Cursor.select(branches);
    }

    /**
     * Heroes stop to the right of the target, at its x plus half of both widths. The whole action
     * is queued on the attacker.
     */
    private void performHeroAttack(Hero attacker, Hero target) {
        if (attacker != null && target != null) {
            int startX = attacker.x;
            int startY = attacker.y;
            // Same miss roll as performMonsterAttack. A separate 4-in-100 enraged roll shows the angry
            // mark and a different attack animation only when the hit is not a miss. The enraged
            // flag is passed to calcDamageTo.
            missed = Util.random(100) > 95 - (attacker.isDarkened() ? 75 : 0);
            boolean enraged = Util.random(100) > 95;
            if (enraged && !missed) {
                Actor mark = WorldScene.create(angryImage, attacker.x - attacker.width / 2, attacker.y - attacker.height / 2);
                addOverlay(mark);
                queueStep(attacker, Cursor.moveTo(mark.x, mark.y - attacker.height, mark, 2, 1));
            }
            // The approach and the return each play action 1 before moving, and the return passes
            // true as the last argument, the same argument startSkill uses for mirroring.
            if (!GameCanvas.flags[1] && attacker.attackType == 1) {
                queueStep(attacker, Cursor.animate(attacker, 1, -1, -1, null, false));
                queueStep(attacker, Cursor.moveTo((short) (target.x + target.width / 2 + attacker.width / 2),
                        target.y + 1, attacker, 8, 2));
            }
            if (missed) {
                queueStep(attacker, Cursor.moveTo(target.x - target.width / 2, target.y, target, 4, 2));
            }
            // An enraged hit plays action 4 and gives no stat 6. A plain hit or a miss plays
            // action 2 and adds 1 to the attacker's stat 6 right away, not when the step plays.
            if (!missed && enraged) {
                queueStep(attacker, Cursor.animate(attacker, 4, 0, 0, null, false));
            } else {
                queueStep(attacker, Cursor.animate(attacker, 2, 0, 0, null, false));
                attacker.addStat((byte) 6, 1);
            }
            int numberY = target.y - target.height / 2;
            if (missed) {
                int missX = target.x - missImage.getWidth() / 2;
                WorldScene miss = WorldScene.create(missImage, missX, numberY);
                addOverlay(miss);
                queueStep(attacker, Cursor.moveTo(missX, numberY - 20, miss, 2, 1));
                queueStep(attacker, Cursor.moveTo(target.x, target.y, target, 4, 2));
            } else {
                int damage = attacker.calcDamageTo(target, enraged);
                queueStep(attacker, Cursor.changeStat(target, (byte) 2, (short) -damage, (byte) 0));
                Actor[] numbers = new Actor[1];
                Image digits = GameCanvas.redDigitImage;
                numbers[0] = WorldScene.createNumber(damage,
                        target.x - String.valueOf(damage).length() * digits.getWidth() / 20, numberY, digits);
                for (int i = 0; i < numbers.length; i++) {
                    addOverlay(numbers[i]);
                }
                Cursor[] steps;
                if ((steps = buildRiseCursors(numbers, target)) != null) {
                    for (int i = 0; i < steps.length; i++) {
                        queueStep(attacker, steps[i]);
                    }
                }
            }
            if (!GameCanvas.flags[1] && attacker.attackType == 1) {
                queueStep(attacker, Cursor.animate(attacker, 1, -1, -1, null, true));
                queueStep(attacker, Cursor.moveTo((short) startX, (short) startY, attacker, 8, 2));
            }
            // The final status branch is for the attacker, so the hero returns to a pose that
            // matches its own stat 2.
            queueStep(attacker, buildStatusCursor(attacker));
        }
    }

    /**
     * skill.attributes drives the show. [25] == 1 walks the caster to the target and back, [28] is
     * the caster animation (-1 defaults to 1), [22] names the effect sprite, and [27] is its
     * animation. targetScope 1 needs target, and 2 needs targets.
     */
    private void startSkill(Card caster, Hero target, Hero[] targets, Consumable skill, boolean leftSide) {
        // targetScope 1 needs target and 2 needs targets. With any other scope, groups stays null
        // and a parallel step over null is queued.
        if (caster != null && skill != null && (skill.targetScope != 1 || target != null)
                && (skill.targetScope != 2 || targets != null)) {
            int startX = caster.x;
            int startY = caster.y;
            // The caster walks to the left of the target, the side opposite the one
            // performHeroAttack uses.
            if (skill.attributes[25] == 1 && !GameCanvas.flags[1]) {
                queueStep(caster, Cursor.moveTo((short) (target.x - target.width / 2 - caster.width / 2),
                        target.y + 1, caster, 999, 2));
            }
            short action;
            if ((action = skill.attributes[28]) == -1) {
                action = 1;
            }
            queueStep(caster, Cursor.animate(caster, action, 0, 0, null, false));
            // Any previous skill effect is replaced. The new sprite is registered as an overlay so
            // paint and tickAll reach it.
            skillEffect = new EffectSprite("r" + skill.attributes[22]);
            skillEffect.load();
            skillEffect.setState(-1, -1);
            skillEffect.visible = true;
            addOverlay(skillEffect);
            short effectX = 0;
            short effectY = 0;
            boolean mirrored = false;
            switch (skill.targetScope) {
                case 1:
                    effectX = (short) target.x;
                    effectY = (short) target.y;
                    break;
                case 2:
                    // A side-wide effect is centred vertically. Targets on the left side draw it
                    // at one third of the width.
                    effectY = (short) (main.GameCanvas.screenHeight / 2);
                    if (leftSide) {
                        effectX = (short) (main.GameCanvas.screenWidth / 3);
                        break;
                    }
                    // When the targets are not on the left side, a full-side effect is drawn
                    // mirrored at two thirds of the screen width instead of one third.
                    mirrored = true;
                    effectX = (short) ((main.GameCanvas.screenWidth << 1) / 3);
                    break;
                default:
                    break;
            }
            skillEffect.x = effectX;
            skillEffect.y = effectY;
            // This reads the targetUnit field, not the target argument. Both monster callers
            // assign the field just before calling.
            if (skill.targetSide == 1) {
                targetUnit.addStat((byte) 6, 2);
            }
            queueStep(caster, Cursor.animate(skillEffect, skill.attributes[27], 0, -1, null, mirrored));
            // The item's use is queued after the effect animation, so it plays only when the
            // effect step finishes. The per-target visuals follow in one parallel step.
            queueStep(caster, Cursor.applyItem(skill, caster, target, targets));
            Cursor[][] groups = null;
            switch (skill.targetScope) {
                case 1:
                    (groups = new Cursor[1][])[0] = buildSkillCursors(skill, caster, target);
                    break;
                case 2:
                    groups = new Cursor[targets.length][];
                    for (int i = 0; i < targets.length; i++) {
                        groups[i] = buildSkillCursors(skill, caster, targets[i]);
                    }
                    break;
                default:
                    break;
            }
            queueStep(caster, Cursor.parallel(groups));
            if (skill.attributes[25] == 1 && !GameCanvas.flags[1]) {
                queueStep(caster, Cursor.moveTo((short) startX, (short) startY, caster, 999, 2));
            }
        }
    }

    /**
     * Returns null for a dead or missing target, or when the item makes no sprites, so area skills
     * show nothing over fallen units.
     */
    private Cursor[] buildSkillCursors(Item item, Hero user, Hero target) {
        if (item != null && target != null && !target.isDead()) {
            Actor[] sprites;
            if ((sprites = item.createEffects(user, target)) == null) {
                return null;
            }
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    addOverlay(sprites[i]);
                }
            }
            return buildRiseCursors(sprites, target);
        }
        return null;
    }

    /**
     * Appends to the end of the owner's queue, so calls for one owner play in the order made. The
     * owner must have a queue in actionQueues.
     */
    private void queueStep(Actor owner, Cursor step) {
        Vector queue;
        (queue = (Vector) actionQueues.get(owner)).addElement(step);
    }

    /**
     * One frame of the battle. Queues belonging to different units advance together, while steps
     * inside one queue run strictly in order, because each step stays at the front until isDone
     * reports true.
     */
    public final void onKey(int pressedKey, int heldKey) {
        tickAll();
        updateAll();
        // Only the front step of each queue executes per frame. A step that finishes is removed so
        // the next one starts on the following frame.
        Enumeration queues = actionQueues.elements();
        while (queues.hasMoreElements()) {
            Vector queue;
            if (!(queue = (Vector) queues.nextElement()).isEmpty()) {
                Cursor step;
                (step = (Cursor) queue.elementAt(0)).execute();
                // Kind 29 steps on role 8 or role 6 units append that unit to the draw list at
                // drawList, which paint walks every frame.
                if (step.type == 29 && (step.sprite.type == 8 || step.sprite.type == 6)) {
                    drawList = Actor.append(drawList, step.sprite);
                }
                // The step is removed only after the draw-list check, so an appended unit is added
                // even on the step's last frame.
                if (step.isDone()) {
                    queue.removeElement(step);
                }
            }
        }
        byte next;
        // While a page is open, the page drives the battle and the next state comes from requestedState,
        // which dialog callbacks set. requestedState is reset to 5 right after, so a request is taken
        // once.
        if (!Scene.getPages().isEmpty()) {
            Entity top;
            (top = (Entity) Scene.getPages().peek()).handleKey(pressedKey, heldKey);
            next = requestedState;
            requestedState = 5;
        } else {
            next = handleState(state, (byte) 1, pressedKey, heldKey);
        }
        // handleState gets step 2 to leave the old state and step 0 to enter the new one.
        // Returning 5, or the current state, keeps the state as it is.
        if (next != 5 && next != state) {
            handleState(state, (byte) 2, pressedKey, heldKey);
            state = next;
            handleState(state, (byte) 0, pressedKey, heldKey);
        }
    }

    /**
     * Works only on frames flagged as hit frames, and is called every frame in state 1, so the
     * reaction pose is set while the hit frame shows. Monsters take pose 2, guarding units pose 6,
     * others pose 7.
     */
    private void reactToHit(Animation animation, Hero target) {
        if (animation != null && target != null && !target.isDead()) {
            Frame frame;
            boolean hit = (frame = animation.getCurrentFrame()) != null && frame.isHitFrame();
            if (!hit) {
                return;
            }
            if (target.type == 8) {
                target.setState(2, 0);
                return;
            }
            if (target.guarding) {
                target.setState(6, 0);
                return;
            }
            target.setState(7, 0);
        }
    }

    /**
     * Returns false while GameCanvas.checkFailed2() is true, which keeps states 1 and 4 from
     * moving on.
     */
    private boolean queuesDrained() {
        if (GameCanvas.checkFailed2()) {
            return false;
        }
        // An empty map has no queues to wait for. Otherwise every registered unit's queue must be
        // empty.
        if (actionQueues.isEmpty()) {
            return true;
        }
        Enumeration queues = actionQueues.elements();
        while (queues.hasMoreElements()) {
            Vector queue;
            if (!(queue = (Vector) queues.nextElement()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances animation for every unit and overlay once per frame, before the queued steps
     * execute.
     */
    void tickAll() {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].tick();
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                monsters[i].tick();
            }
        }
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                Actor effect;
                (effect = (Actor) effects.elementAt(i)).tick();
            }
        }
    }

    /**
     * Empty slots count as defeated, so only living filled slots keep the battle going.
     */
    private boolean allMonstersDead() {
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && !monsters[i].isDead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike allMonstersDead, this reads every hero entry without a null check.
     */
    private boolean allHeroesDead() {
        for (int i = 0; i < heroes.length; i++) {
            if (!heroes[i].isDead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mode 2 tries a reaction on every monster slot; reactToHit itself skips null and dead ones.
     */
    private void reactToAttackHits() {
        switch (targetMode) {
            case 1:
                reactToHit(activeUnit.action, targetUnit);
                break;
            case 2:
                for (int i = 0; i < monsters.length; i++) {
                    reactToHit(activeUnit.action, monsters[i]);
                }
                return;
            default:
                break;
        }
    }

    /**
     * The target list comes from pickTargets with the current heroTurn, so it is the same side the
     * skill was aimed at.
     */
    private void reactToSkillHits() {
        if (activeSkill == null) {
            return;
        }
        Hero[] targets = pickTargets(heroTurn, activeSkill);
        Animation animation = activeUnit.action;
        // When the skill effect has an animation, its hit frames drive the reactions instead of
        // the caster's.
        if (skillEffect.action != null) {
            animation = skillEffect.action;
        }
        switch (targetMode) {
            case 1:
                reactToHit(animation, targetUnit);
                break;
            case 2:
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null && !targets[i].isDead()) {
                        reactToHit(animation, targets[i]);
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * Called once when the unit's turn ends. A bonus with duration 2 survives one turn end and is
     * cleared at the second. Entries at 0 are left alone.
     */
    private static void tickBonuses(Hero unit) {
        if (unit == null) {
            return;
        }
        for (int i = 0; i < unit.bonusDurations.length; i++) {
            if (unit.bonusDurations[i] > 0) {
                unit.bonusDurations[i]--;
                // The bonus is cleared as soon as its counter reaches zero.
                if (unit.bonusDurations[i] == 0) {
                    unit.clearBonus(i);
                }
            }
        }
    }

    /**
     * Units with no array are skipped, and empty monster slots count as ready.
     */
    private boolean allReady() {
        if (heroes != null) {
            for (int i = 0; i < heroes.length; i++) {
                if (!heroes[i].isAnimationDone()) {
                    return false;
                }
            }
        }
        if (monsters != null) {
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i] != null && !monsters[i].isAnimationDone()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enemies are checked first, so if both sides fall together it counts as a win and the
     * defeated flag stays unset. 3 sends play back to the gauge scan.
     */
    private byte checkEnd() {
        if (allMonstersDead()) {
            return 2;
        }
        // BattleResult.defeated is set only on this path.
        if (allHeroesDead()) {
            BattleResult.defeated = true;
            return 2;
        }
        return 3;
    }

    /**
     * The text starts with a heading line, then the exp line and the gold line. Each non-null drop
     * adds a line with the item's name and a count of one.
     */
    private static String buildRewardText(int exp, int gold, Item[] drops) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("战斗奖励");
        buffer.append(':');
        buffer.append("\n");
        buffer.append("每人经验值");
        buffer.append('+');
        buffer.append(exp);
        buffer.append("\n");
        buffer.append("金钱");
        buffer.append('+');
        buffer.append(gold);
        if (drops != null) {
            for (int i = 0; i < drops.length; i++) {
                if (drops[i] != null) {
                    buffer.append("\n");
                    buffer.append(drops[i].name);
                    buffer.append('+');
                    buffer.append("1");
                    buffer.append("个");
                }
            }
        }
        return buffer.toString();
    }

    // Returns finished units to their idle animation; weakened heroes keep their pose unless role 6.
    private void idleFinishedUnits() {
        // Only units whose animation is done, whose frame is not -1 and who are alive are set back
        // to pose 0.
        for (int i = 0; i < heroes.length; i++) {
            Hero hero;
            if ((hero = heroes[i]) != null && hero.isAnimationDone() && hero.getFrame() != -1 && !hero.isDead()) {
                if (hero.getHpPercent() <= 20) {
                    if (hero.type != 6) {
                        continue;
                    }
                } else if (hero.isDead()) {
                    continue;
                }
                hero.setState(0, -1);
            }
        }
        // Monsters have no low-HP exception: any finished living monster goes back to pose 0.
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && monsters[i].isAnimationDone() && monsters[i].getFrame() != -1 && !monsters[i].isDead()) {
                monsters[i].setState(0, -1);
            }
        }
    }

    /**
     * Only the leader's position is stored, while state, direction and frame are kept for every
     * member. This must run before initHeroes changes them.
     */
    private void saveState() {
        savedPosition = new int[2];
        savedPosition[0] = GameCanvas.party[0].x;
        savedPosition[1] = GameCanvas.party[0].y;
        savedStates = new int[GameCanvas.party.length];
        savedDirections = new int[GameCanvas.party.length];
        savedFrames = new int[GameCanvas.party.length];
        for (int i = 0; i < GameCanvas.party.length; i++) {
            savedStates[i] = GameCanvas.party[i].state;
            savedDirections[i] = GameCanvas.party[i].getDirection();
            savedFrames[i] = GameCanvas.party[i].getFrame();
        }
    }

    /**
     * Hero slot i stands at heroPositions[i], so at most three heroes are placed.
     */
    private void initHeroes() {
        heroes = GameCanvas.getFightingMembers();
        for (int i = 0; i < heroes.length; i++) {
            Hero hero;
            if ((hero = heroes[i]) != null) {
                // Heroes load their battle info from "am_" plus their id. clearPages loads the map
                // info back from spriteName.
                hero.npcInfo = NpcInfo.load("am_" + heroes[i].id);
                actionQueues.put(hero, new Vector());
                hero.getHpPercent();
                hero.setState(0, -1);
                hero.x = heroPositions[i][0];
                hero.y = heroPositions[i][1];
                // Heroes call addRandomTurnGauge, while monsters call resetTurnGauge in
                // initMonsters.
                hero.addRandomTurnGauge();
            }
        }
    }

    /**
     * Draws at most one icon per unit: the lowest set bit among the first six status flags. The
     * status image is a strip of six equal cells, where cell i matches bit i.
     */
    private void drawStatusIcons(Graphics g, Hero unit, int x, int y, boolean flip) {
        if (unit != null && !unit.isDead() && unit.getStatusFlags() != 0 && statusImage != null) {
            int iconWidth = statusImage.getWidth() / 6;
            int iconHeight = statusImage.getHeight();
            short statusBits = unit.getStatusFlags();
            for (int i = 0; i < 6; i++) {
                if ((statusBits & 1 << i) != 0) {
                    // The border is anchored at its bottom-left (36). For heroes, transform 2
                    // draws it mirrored.
                    Util.drawRegion(g, borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), flip ? 2 : 0,
                            x, y, 36);
                    // The icon is anchored at its bottom centre (33), at the border's horizontal
                    // middle and 3 pixels above y.
                    Util.drawRegion(g, statusImage, i * iconWidth, 0, iconWidth, iconHeight, 0,
                            x + borderImage.getWidth() / 2, y - 3, 33);
                    return;
                }
            }
        }
    }

    /**
     * step is 0 on entering a state, 1 on each frame's update and 2 on leaving. The result is the
     * next state, and 5 means stay. Only update calls can request a change; onKey ignores the
     * results of enter and exit calls.
     */
    private byte handleState(byte current, byte step, int pressedKey, int heldKey) {
        switch (current) {
            // While waiting on a page nothing happens here, because onKey takes the next state
            // from requestedState as long as a page is open.
            case 0:
                return 5;
            case 1:
                switch (step) {
                    case 0:
                        battleLog.setTarget(null);
                        break;
                    case 1: {
                        // hitReaction says how hits are reacted to while steps play: 0 plain strike on
                        // targetUnit (skipped when missed), 1 skill via reactToSkillHits, 2
                        // reactToAttackHits. Any other value, such as the 3 set by startItemUse,
                        // applies no hit reaction.
                        switch (hitReaction) {
                            case 0:
                                if (!missed) {
                                    reactToHit(activeUnit.action, targetUnit);
                                }
                                break;
                            case 1:
                                reactToSkillHits();
                                break;
                            case 2:
                                reactToAttackHits();
                                break;
                            default:
                                break;
                        }
                        // State 1 ends only when every queue is empty and every unit's
                        // animation is done. checkEnd then returns 2 if a side is wiped out, or 3 to pick the
                        // next unit.
                        boolean finished = queuesDrained();
                        idleFinishedUnits();
                        boolean ready = allReady();
                        if (finished && ready) {
                            return checkEnd();
                        }
                        break;
                    }
                    case 2: {
                        Hero unit;
                        int turns;
                        // A status with turns left loses one at the end of the unit's turn. At 1
                        // it drops to 0 and the status is cleared with updateStatus(0).
                        if ((unit = activeUnit) != null && (turns = unit.getStatusTurns()) > 0) {
                            unit.setStatusTurns(turns - 1);
                            if (turns - 1 <= 0) {
                                unit.updateStatus((short) 0);
                            }
                        }
                        // The turn's per-action fields and overlays are reset here so the next
                        // unit starts clean. The active unit's gauge starts over.
                        tickBonuses(activeUnit);
                        activeUnit.resetTurnGauge();
                        activeSkill = null;
                        activeUnit = null;
                        targetUnit = null;
                        missed = false;
                        effects.removeAllElements();
                        skillEffect = null;
                        battleLog.setText(null);
                        break;
                    }
                    default:
                        break;
                }
                return 5;
            case 2:
                return handleResultState(step);
            case 3:
                switch (step) {
                    case 1: {
                        // find the next unit whose turn gauge is full, heroes first
                        while (heroCursor < heroes.length) {
                            Hero hero;
                            if ((hero = heroes[heroCursor]) != null && !hero.isDead()) {
                                hero.advanceTurnGauge();
                                if (hero.isTurnGaugeFull()) {
                                    activeUnit = hero;
                                    heroTurn = true;
                                    heroCursor++;
                                    return 4;
                                }
                            }
                            heroCursor++;
                        }
                        // The hero scan starts over only after a full pass over the heroes;
                        // monsters are scanned next from monsterCursor.
                        heroCursor = 0;
                        while (monsterCursor < monsters.length) {
                            if (monsters[monsterCursor] != null && !monsters[monsterCursor].isDead()) {
                                monsters[monsterCursor].advanceTurnGauge();
                                if (monsters[monsterCursor].isTurnGaugeFull()) {
                                    activeUnit = monsters[monsterCursor];
                                    monsterCursor++;
                                    return 4;
                                }
                            }
                            monsterCursor++;
                        }
                        monsterCursor = 0;
                        // No gauge filled in this pass, so the scan repeats next frame with every
                        // gauge advanced once more.
                        return 5;
                    }
                    default:
                        return 5;
                }
            case 4:
                switch (step) {
                    case 0: {
                        // Guarding lasts from choosing guard until the unit's own next turn
                        // starts.
                        activeUnit.guarding = false;
                        Hero unit = activeUnit;
                        if (unit != null && unit.getStatusFlags() != 0) {
                            // Only a status value of exactly 1 is handled. Status 1 combined with
                            // any other flag takes no damage here.
                            switch (unit.getStatusFlags()) {
                                case 1: {
                                    // status 1 costs a random share of the unit's stat 2 every turn
                                    int damage = unit.getStat(2) * Util.random(10) / 100;
                                    int centerX = unit.x;
                                    int numberY = unit.y - unit.height / 2;
                                    Image digits;
                                    int digitWidth = (digits = GameCanvas.redDigitImage).getWidth() / 10;
                                    // With stat 2 at 80 and a random 5, the loss is 80 * 5 / 100 =
                                    // 4. A result of 0 still costs 1. The stat changes at once,
                                    // and only the number's rise is queued.
                                    int amount = Math.max(1, damage);
                                    Actor[] numbers;
                                    (numbers = new Actor[1])[0] = WorldScene.createNumber(amount,
                                            centerX - String.valueOf(amount).length() * digitWidth / 2, numberY, digits);
                                    for (int i = 0; i < numbers.length; i++) {
                                        if (numbers[i] != null) {
                                            addOverlay(numbers[i]);
                                        }
                                    }
                                    unit.addStat((byte) 2, -amount);
                                    Cursor[] steps;
                                    if ((steps = buildRiseCursors(numbers, unit)) != null) {
                                        for (int i = 0; i < steps.length; i++) {
                                            queueStep(unit, steps[i]);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        Hero actingUnit;
                        if ((actingUnit = activeUnit) != null) {
                            // hpRegenPercent and mpRegenPercent are percentages of max HP and
                            // max MP. For example, 40 max HP at hpRegenPercent 25 adds 10
                            // to stat 2.
                            if (actingUnit.hpRegenPercent > 0) {
                                actingUnit.addStat((byte) 2, actingUnit.getMaxHp() * actingUnit.hpRegenPercent / 100);
                            }
                            if (actingUnit.mpRegenPercent > 0) {
                                actingUnit.addStat((byte) 4, actingUnit.getMaxMp() * actingUnit.mpRegenPercent / 100);
                            }
                            if (actingUnit.equipChanges > 0) {
                                actingUnit.addStat((byte) 6, actingUnit.equipChanges);
                            }
                        }
                        battleLog.setText(activeUnit.name);
                        break;
                    }
                    case 1:
                        // Waits for steps queued at turn start, such as the status-1 number, to
                        // finish before the unit acts.
                        if (queuesDrained()) {
                            if (activeUnit.isDead()) {
                                return checkEnd();
                            }
                            // A paralysed unit goes straight to playback with nothing queued, so
                            // the exit step of state 1 ends its turn.
                            if (activeUnit.isParalyzed()) {
                                return 1;
                            }
                            if ((activeUnit.getStatusFlags() & 8) != 0) {
                                // status 8: the unit attacks a random side
                                Hero unit = activeUnit;
                                if (unit != null) {
                                    boolean attackFoes = Util.random(100) < 50;
                                    // For a type 6 unit the foes are the monsters, and for others
                                    // the heroes. If the first pick finds nobody, the other side
                                    // is tried and attackFoes flips to match.
                                    if (unit.type == 6) {
                                        targetUnit = unit.pickTarget(attackFoes ? monsters : heroes);
                                        if (targetUnit == null) {
                                            targetUnit = unit.pickTarget(attackFoes ? heroes : monsters);
                                            attackFoes = !attackFoes;
                                        }
                                    } else {
                                        targetUnit = unit.pickTarget(attackFoes ? heroes : monsters);
                                        if (targetUnit == null) {
                                            targetUnit = unit.pickTarget(attackFoes ? monsters : heroes);
                                            attackFoes = !attackFoes;
                                        }
                                    }
                                    if (attackFoes) {
                                        if (unit.type == 8) {
                                            performMonsterAttack(unit, targetUnit, false);
                                        } else {
                                            performHeroAttack(unit, targetUnit);
                                        }
                                    } else {
                                        // Striking its own side has no miss roll and no approach.
                                        // It deals calcDamageTo damage and adds 5 to the target's
                                        // stat 6.
                                        Hero target = targetUnit;
                                        if (unit != null && target != null) {
                                            queueStep(unit, Cursor.animate(unit, unit.type == 6 ? 2 : 1, 0, 0, null, false));
                                            int numberY = target.y - target.height / 2;
                                            int damage = unit.calcDamageTo(target, false);
                                            queueStep(unit, Cursor.changeStat(target, (byte) 2, (short) -damage, (byte) 0));
                                            queueStep(unit, Cursor.changeStat(target, (byte) 6, (short) 5, (byte) 0));
                                            Actor[] numbers = new Actor[1];
                                            Image digits = GameCanvas.redDigitImage;
                                            numbers[0] = WorldScene.createNumber(damage,
                                                    target.x - String.valueOf(damage).length() * digits.getWidth() / 20, numberY,
                                                    digits);
                                            for (int i = 0; i < numbers.length; i++) {
                                                addOverlay(numbers[i]);
                                            }
                                            Cursor[] steps;
                                            if ((steps = buildRiseCursors(numbers, target)) != null) {
                                                for (int i = 0; i < steps.length; i++) {
                                                    queueStep(unit, steps[i]);
                                                }
                                            }
                                        }
                                    }
                                    hitReaction = 0;
                                    targetMode = 1;
                                }
                                return 1;
                            }
                            if (activeUnit.type == 8) {
                                // monster turn: heal a weak ally, maybe cast a skill, else attack
                                Card caster = (Card) activeUnit;
                                if (caster != null) {
                                    heroTurn = false;
                                    Hero[] foes = heroes;
                                    Consumable supportSkill = caster.getSupportSkill();
                                    // The support skill goes to the first filled, living enemy
                                    // slot below 30 percent HP, unless the caster's status flags
                                    // are exactly 2. heroTurn was just set to false, so that part
                                    // of the test always holds.
                                    if (!heroTurn && monsters != null && supportSkill != null && caster.getStatusFlags() != 2) {
                                        for (int i = 0; i < monsters.length; i++) {
                                            if (monsters[i] != null && monsters[i].getHpPercent() < 30 && !monsters[i].isDead()) {
                                                activeSkill = supportSkill;
                                                caster.beginSkill(supportSkill, -1);
                                                hitReaction = 1;
                                                targetMode = activeSkill.targetScope;
                                                targetSide = activeSkill.targetSide;
                                                Hero[] targets = pickTargets(heroTurn, activeSkill);
                                                targetUnit = monsters[i];
                                                // targets == monsters is an identity test, so
                                                // leftSide is true when the skill aims at the
                                                // monster slots, which stand on the left.
                                                startSkill(caster, targetUnit, targets, activeSkill, targets == monsters);
                                                battleLog.setText(activeSkill.name);
                                                return 1;
                                            }
                                        }
                                    }
                                    // 60 percent of the time, if status flags are not exactly 2,
                                    // the caster tries chooseSkill. A null result falls through to
                                    // a normal attack.
                                    if (Util.random(100) < 60 && caster.getStatusFlags() != 2) {
                                        activeSkill = caster.chooseSkill();
                                        if (activeSkill != null) {
                                            caster.beginSkill(activeSkill, -1);
                                            hitReaction = 1;
                                            targetMode = activeSkill.targetScope;
                                            targetSide = activeSkill.targetSide;
                                            Hero[] targets = pickTargets(heroTurn, activeSkill);
                                            targetUnit = caster.pickTarget(targets);
                                            startSkill(caster, targetUnit, targets, activeSkill, targets == monsters);
                                            battleLog.setText(activeSkill.name);
                                            return 1;
                                        }
                                    }
                                    // heroTurn is false here, so monsters attack with fromRight
                                    // false and stop on the target's left.
                                    targetUnit = caster.pickTarget(foes);
                                    performMonsterAttack(caster, targetUnit, heroTurn);
                                    hitReaction = 0;
                                    targetMode = 1;
                                    targetSide = 1;
                                    battleLog.setText(activeUnit.name + "的普通攻击");
                                }
                                return 1;
                            }
                            // For a hero's turn, the menu page is pushed and the state goes to 0.
                            // The choice comes back through onPageChosen, which sets requestedState.
                            actionMenu = new CircularMenu(main.GameCanvas.halfWidth, main.GameCanvas.halfHeight,
                                    iconImages[0].getWidth() * 3 / 2, iconImages, optionImages, menuLabels,
                                    highlightImage, arrowImage, false, false);
                            Scene.pushPage(actionMenu);
                            actionMenu.setOwner(this);
                            return 0;
                        }
                        break;
                    default:
                        break;
                }
                return 5;
            default:
                return 5;
        }
    }

    /**
     * targetSide 1 means the side opposing the actor: monsters on a hero turn, heroes on a monster
     * turn. Any other value gives the actor's own side.
     */
    private Hero[] pickTargets(boolean heroTurn, Consumable skill) {
        if (skill == null) {
            return null;
        }
        if (heroTurn) {
            if (skill.targetSide == 1) {
                return monsters;
            }
            return heroes;
        }
        if (skill.targetSide == 1) {
            return heroes;
        }
        return monsters;
    }

    /**
     * Step 0, on entering, works out victory rewards and queues their popups, or shows the defeat
     * popup. Step 1 runs every frame until it sets the next screen.
     */
    private byte handleResultState(byte step) {
        switch (step) {
            case 0:
                if (allMonstersDead()) {
                    GameCanvas.playMidi(4, 1);
                    for (int i = 0; i < heroes.length; i++) {
                        if (heroes[i] != null) {
                            heroes[i].setState(8, 0);
                        }
                    }
                    // experience scales with the level gap between the sides
                    int exp = 0;
                    for (int i = 0; i < monsters.length; i++) {
                        if (monsters[i] != null) {
                            exp += monsters[i].getStat(1);
                        }
                    }
                    int monsterLevel = GameCanvas.averageLevel(monsters);
                    int heroLevel = GameCanvas.averageLevel(heroes);
                    int expGain;
                    // Base exp 100 with monsters at 12 and heroes at 10 gives 2 * 100 / 5 + 100 =
                    // 140. Monsters at 16 are more than 5 above 10, so the base is doubled to 200.
                    // Monsters at 5 give 0, raised to 1.
                    if (monsterLevel - 5 > heroLevel) {
                        expGain = exp << 1;
                    } else {
                        expGain = (monsterLevel - heroLevel) * exp / 5 + exp;
                    }
                    int expEach = expGain <= 0 ? 1 : expGain;
                    int goldSum = 0;
                    for (int i = 0; i < monsters.length; i++) {
                        if (monsters[i] != null) {
                            goldSum += monsters[i].gold;
                        }
                    }
                    int goldMonsterLevel = GameCanvas.averageLevel(monsters);
                    int goldHeroLevel = GameCanvas.averageLevel(heroes);
                    // Gold is reduced only when the monsters are lower level. 50 gold at monster
                    // level 8 against 10 gives -2 * 50 / 5 + 50 = 30. A negative sum becomes 1,
                    // while 0 stays 0.
                    if (goldMonsterLevel < goldHeroLevel) {
                        goldSum = (goldMonsterLevel - goldHeroLevel) * goldSum / 5 + goldSum;
                    }
                    // Gold goes to the party once, while exp is given in full to every living hero
                    // rather than split.
                    int gold = goldSum < 0 ? 1 : goldSum;
                    Item[] drops = new Item[monsters.length];
                    for (int i = 0; i < monsters.length; i++) {
                        Item drop;
                        if (monsters[i] == null) {
                            drop = null;
                        } else {
                            Card monster = monsters[i];
                            // Each filled slot rolls once for its single drop item.
                            if (Util.random(100) <= monster.dropRate) {
                                drop = GameCanvas.getItemById(monster.dropItem);
                            } else {
                                drop = null;
                            }
                        }
                        drops[i] = drop;
                    }
                    GameCanvas.addGold(gold);
                    // The three slots match the three hero positions. Index i holds the level-up
                    // text for hero i, or null.
                    String[] levelUps = new String[3];
                    for (int i = 0; i < heroes.length; i++) {
                        int oldLevel = heroes[i].getStat(0);
                        // stat 0 is read before exp is added, so a change in it shows a level up.
                        // Dead heroes get no exp.
                        if (!heroes[i].isDead()) {
                            heroes[i].addStat((byte) 1, expEach);
                        }
                        Hero hero = heroes[i];
                        String text;
                        if (hero == null) {
                            text = null;
                        } else {
                            int newLevel;
                            if ((newLevel = hero.getStat(0)) == oldLevel) {
                                text = null;
                            } else {
                                StringBuffer buffer;
                                (buffer = new StringBuffer()).append(hero.name);
                                buffer.append("达到");
                                buffer.append(hero.getStat(0));
                                buffer.append("级");
                                // Every level crossed is checked, so a jump of two levels can list
                                // two learned skills. Only items of type 12 count.
                                for (int level = oldLevel + 1; level <= newLevel; level++) {
                                    Item skill;
                                    if ((skill = GameCanvas.getItemById(hero.skillAtLevel(level))) != null && skill.type == 12) {
                                        buffer.append("\n学会了");
                                        buffer.append(skill.name);
                                    }
                                }
                                text = buffer.toString();
                            }
                        }
                        levelUps[i] = text;
                    }
                    if (drops != null) {
                        for (int i = 0; i < drops.length; i++) {
                            GameCanvas.addItem(drops[i], 1);
                        }
                    }
                    PopupBox reward = PopupBox.createTimedMessage(buildRewardText(expEach, gold, drops), 5000L);
                    messages.addElement(reward);
                    for (int i = 0; i < levelUps.length; i++) {
                        if (levelUps[i] != null) {
                            PopupBox levelUp = PopupBox.createTimedMessage(levelUps[i], 3000L);
                            messages.addElement(levelUp);
                        }
                    }
                } else if (allHeroesDead()) {
                    // On defeat the popup runs at once and nothing is queued in messages.
                    PopupBox.createTimedMessage("全灭", 5000L).run();
                }
                requestedState = 5;
                break;
            case 1: {
                // At least one hero must have finished its animation, such as the victory pose,
                // before popups start or the screen changes.
                boolean ready = false;
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null) {
                        ready |= heroes[i].isAnimationDone();
                    }
                }
                if (ready) {
                    if (messages.isEmpty()) {
                        if (allHeroesDead()) {
                            // With the whole party down, option bit 2 of the record or canRetreat
                            // of the source decides: if it is missing the next screen is a
                            // TypewriterScreen, otherwise play goes back to a GameScreen, as after
                            // a win or an escape.
                            if (battleRecord != null ? (battleRecord.options & 2) == 0 : !battleSource.canRetreat()) {
                                next = new TypewriterScreen();
                                break;
                            }
                        }
                        next = new GameScreen();
                        break;
                    }
                    ((PopupBox) messages.elementAt(0)).run();
                    messages.removeElementAt(0);
                }
                break;
            }
            default:
                break;
        }
        return 5;
    }

    /**
     * Null sprites are dropped, and nothing is added while GameCanvas.checkFailed2() is true.
     */
    private void addOverlay(Actor sprite) {
        if (GameCanvas.checkFailed2()) {
            return;
        }
        if (sprite == null) {
            return;
        }
        effects.addElement(sprite);
    }

    /**
     * heroes[0] becomes the head without a null check. The remaining heroes and then the filled
     * monster slots are appended in slot order.
     */
    private void initDrawList() {
        drawList = heroes[0];
        for (int i = 1; i < heroes.length; i++) {
            if (heroes[i] != null) {
                drawList = Actor.append(drawList, heroes[i]);
            }
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                drawList = Actor.append(drawList, monsters[i]);
            }
        }
    }

    public final Card[] getMonsters() {
        return monsters;
    }

    static ItemLabel getBattleLog(BattleScreen screen) {
        return screen.battleLog;
    }

    /**
     * Steps backwards with wraparound and checks the start index last. From 0 in a three-slot
     * array it checks 2, 1, then 0. Returns -1 when units is null or every slot is null or, unless
     * includeDead, dead.
     */
    static int findPrevAlive(BattleScreen screen, int from, Hero[] units, boolean includeDead) {
        int index = from;
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                index = (index - 1 + units.length) % units.length;
                if (units[index] != null && (!units[index].isDead() || includeDead)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The forward twin of findPrevAlive: from 2 in a three-slot array it checks 0, 1, then 2.
     */
    static int findNextAlive(BattleScreen screen, int from, Hero[] units, boolean includeDead) {
        int index = from;
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                index = (index + 1) % units.length;
                if (units[index] != null && (!units[index].isDead() || includeDead)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Static accessors like this one give other classes in the package the screen's private turn
     * fields.
     */
    static Hero getActiveUnit(BattleScreen screen) {
        return screen.activeUnit;
    }

    /**
     * The hero counterpart of startSkill. The caster animation defaults to 5, the effect sprite
     * uses the "m_" prefix, and requestedState 1 starts playback even when the argument check fails.
     */
    static void startHeroSkill(BattleScreen screen, Hero target, Consumable skill) {
        screen.targetSide = skill.targetSide;
        screen.targetMode = skill.targetScope;
        screen.hitReaction = 1;
        screen.targetUnit = target;
        screen.activeSkill = skill;
        screen.battleLog.setText(skill.name);
        Hero caster = screen.activeUnit;
        Hero aim = screen.targetUnit;
        if (caster != null && skill != null && (skill.targetScope != 1 || aim != null)) {
            int startX = caster.x;
            int startY = caster.y;
            // The hero walks to the right of the target, as in performHeroAttack, with action 1
            // before moving.
            if (skill.attributes[25] == 1 && !GameCanvas.flags[1]) {
                screen.queueStep(caster, Cursor.animate(caster, 1, -1, -1, null, false));
                screen.queueStep(caster, Cursor.moveTo((short) (aim.x + aim.width / 2 + caster.width / 2),
                        aim.y + 1, caster, 8, 2));
            }
            short action;
            if ((action = skill.attributes[28]) == -1) {
                action = 5;
            }
            screen.queueStep(caster, Cursor.animate(caster, action, 0, 0, null, false));
            short effectX = 0;
            short effectY = 0;
            switch (skill.targetScope) {
                case 1:
                    effectX = (short) aim.x;
                    effectY = (short) aim.y;
                    break;
                case 2:
                    effectX = (short) (main.GameCanvas.screenWidth / 3);
                    // Subtraction binds tighter than the shift, so this is (screenHeight -
                    // cellSize) * 4 / 5. A 320-pixel screen gives 256 * 4 / 5 = 204.
                    effectY = (short) ((main.GameCanvas.screenHeight - cellSize << 2) / 5);
                    if (skill.targetSide == 0) {
                        effectX += main.GameCanvas.screenWidth / 3;
                    }
                    break;
                default:
                    break;
            }
            // Only skills aimed at the monsters add 1 to the caster's stat 6, and it happens at
            // once.
            if (skill.targetSide == 1) {
                caster.addStat((byte) 6, 1);
            }
            screen.skillEffect = new EffectSprite("m_" + skill.attributes[22]);
            screen.skillEffect.x = effectX;
            screen.skillEffect.y = effectY;
            screen.skillEffect.load();
            screen.skillEffect.visible = true;
            screen.skillEffect.setState(-1, 0);
            screen.addOverlay(screen.skillEffect);
            screen.queueStep(caster, Cursor.animate(screen.skillEffect, skill.attributes[27], 0, -1, null, false));
            // The side is picked from targetSide alone, assuming a hero's turn: 1 means the
            // monsters.
            Hero[] targets = skill.targetSide == 1 ? screen.monsters : screen.heroes;
            screen.queueStep(caster, Cursor.applyItem(skill, caster, aim, targets));
            Cursor[][] groups = null;
            switch (skill.targetScope) {
                case 1:
                    (groups = new Cursor[1][])[0] = screen.buildSkillCursors(skill, caster, aim);
                    break;
                case 2:
                    groups = new Cursor[targets.length][];
                    for (int i = 0; i < targets.length; i++) {
                        groups[i] = screen.buildSkillCursors(skill, caster, targets[i]);
                    }
                    break;
                default:
                    break;
            }
            screen.queueStep(caster, Cursor.parallel(groups));
            if (skill.attributes[25] == 1 && !GameCanvas.flags[1]) {
                screen.queueStep(caster, Cursor.animate(caster, 1, -1, -1, null, true));
                screen.queueStep(caster, Cursor.moveTo((short) startX, (short) startY, caster, 8, 2));
            }
            screen.queueStep(caster, buildStatusCursor(caster));
        }
        // Playback is requested even when nothing was queued, so the turn still ends.
        screen.requestedState = 1;
    }

    static CircularMenu getActionMenu(BattleScreen screen) {
        return screen.actionMenu;
    }

    /**
     * hitReaction 3 matches no hit-reaction case in handleState, so item use plays no hit animation on
     * the target. The item is used up through useItem even when the argument check fails and
     * nothing is queued.
     */
    static void startItemUse(BattleScreen screen, Hero target, ListEntry entry) {
        screen.targetSide = entry.item.targetSide;
        screen.targetMode = entry.item.targetScope;
        screen.hitReaction = 3;
        screen.targetUnit = target;
        screen.battleLog.setText(entry.item.name);
        Hero user = screen.activeUnit;
        Hero aim = screen.targetUnit;
        Hero[] targets = screen.targetSide == 1 ? screen.monsters : screen.heroes;
        Item item = entry.item;
        if (user != null && item != null && (item.targetScope != 2 || targets != null)
                && (item.targetScope != 1 || aim != null)) {
            // The user's action 5 pose and its status branch play before the item is applied, then
            // the per-target visuals follow in one parallel step.
            screen.queueStep(user, Cursor.animate(user, 5, 0, 0, null, false));
            screen.queueStep(user, buildStatusCursor(user));
            screen.queueStep(user, Cursor.applyItem(item, user, aim, targets));
            Cursor combined;
            Cursor[][] groups;
            switch (item.targetScope) {
                case 1:
                    (groups = new Cursor[1][])[0] = screen.buildItemCursors(aim, item);
                    combined = Cursor.parallel(groups);
                    break;
                case 2:
                    groups = new Cursor[targets.length][];
                    for (int i = 0; i < targets.length; i++) {
                        // Dead targets get visuals only if the item can revive. Skipped slots stay
                        // null in groups.
                        if (targets[i] != null && (!targets[i].isDead() || item.canRevive())) {
                            groups[i] = screen.buildItemCursors(targets[i], item);
                        }
                    }
                    combined = Cursor.parallel(groups);
                    break;
                default:
                    combined = null;
                    break;
            }
            screen.queueStep(user, combined);
        }
        // The slot loses one item whether or not any steps were queued.
        GameCanvas.removeItems(entry.slot, 1);
        screen.requestedState = 1;
    }
}
