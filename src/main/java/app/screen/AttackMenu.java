package app.screen;

import app.state.Hero;

/**
 * The spells the hero's magic stones grant (魔法), used like MagicMenu.
 */
final class AttackMenu extends MagicMenu {
    AttackMenu(BattleScreen owner, Hero hero) {
        super(owner, hero, hero.getInventoryItems(), "魔法");
    }
}
