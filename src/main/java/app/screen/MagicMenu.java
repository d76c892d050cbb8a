/*
 * Lists the hero's skills or another list of Consumable items, showing the selected one's
 * description in a scrolling footer strip below a divider. layout builds the list and footer,
 * handleKey moves the selection and refreshes the footer, and update scrolls it each frame. On 5
 * the costs are checked, a Roll picker chooses the target and the chosen skill is handed to the
 * battle before the parent is confirmed.
 */
package app.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.state.Hero;
import items.Consumable;

/**
 * The hero's skills learned by level (绝技) with their MP cost. 5 checks the costs, picks the
 * target and queues the skill through BattleScreen.startHeroSkill.
 */
class MagicMenu extends Widget {
    private final BattleScreen owner;
    private final Hero hero;
    private final Vector skills = new Vector();
    private ListModel list;
    private Marquee footer;

    MagicMenu(BattleScreen owner, Hero hero) {
        this(owner, hero, hero.getSkills(), "绝技");
    }

    /**
     * Null elements are dropped so that list rows and skills share indices; the list's selected
     * index is used directly on skills.
     */
    MagicMenu(BattleScreen owner, Hero hero, Vector source, String title) {
        super(title);
        this.owner = owner;
        this.hero = hero;
        for (int i = 0; i < source.size(); i++) {
            if (source.elementAt(i) != null) {
                skills.addElement(source.elementAt(i));
            }
        }
    }

    /**
     * Must run before handleKey or update, which use list and footer; the list gets the height
     * minus the footer strip and a 4-pixel gap.
     */
    protected void layout() {
        list = new ListModel();
        list.width = width;
        list.height = height - 4 - Marquee.stripHeight;
        for (int i = 0; i < skills.size(); i++) {
            Consumable skill = (Consumable) skills.elementAt(i);
            list.addRow(skill.name, "" + skill.attributes[0]);
        }
        add(list);
        addDivider(list.height);
        footer = new Marquee();
        footer.y = list.height + 4;
        footer.width = width;
        footer.height = Marquee.stripHeight;
        add(footer);
        showDescription();
    }

    /**
     * An empty list gives -1, and the footer keeps its text.
     */
    private void showDescription() {
        int i = list.getSelectedIndex();
        if (i >= 0) {
            footer.setText(((Consumable) skills.elementAt(i)).getDescription());
            footer.rewind();
        }
    }

    public void handleKey(int pressedKey, int heldKey) {
        switch (pressedKey) {
            case Canvas.KEY_NUM2:
                list.moveUp();
                showDescription();
                break;
            case Canvas.KEY_NUM8:
                list.moveDown();
                showDescription();
                break;
            case Canvas.KEY_NUM5:
                int i = list.getSelectedIndex();
                if (i < 0) {
                    return;
                }
                Consumable skill = (Consumable) skills.elementAt(i);
                // attributes[0] is checked against stat 4 and attributes[1] against stat 6; either
                // shortfall shows a 3-second message and leaves the menu open.
                if (hero.getStat(4) < skill.attributes[0]) {
                    PopupBox.createTimedMessage("魔法不足!", 3000L).run();
                    return;
                }
                if (hero.getStat(6) < skill.attributes[1]) {
                    PopupBox.createTimedMessage("行动力不足!", 3000L).run();
                    return;
                }
                // targetSide 1 aims at the monsters, any other value at the heroes.
                Hero[] units = skill.targetSide == 1 ? owner.getMonsters() : owner.heroes;
                Roll roll = new Roll(owner, units, skill.targetSide, skill.targetScope, skill.canRevive());
                // Only a pick (result 1) queues the skill; leaving the picker keeps this menu
                // open.
                if (roll.run() == 1) {
                    BattleScreen.startHeroSkill(owner, roll.getResult(), skill);
                    parent.confirm(1);
                }
                break;
        }
    }

    public void update() {
        footer.advance();
    }
}
