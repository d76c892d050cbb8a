package app.screen;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.ListEntry;
import items.Item;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * 按类别列出持有的物品，选中后选择目标并使用该物品。
 */
final class ItemListScreen extends Widget {

	private ListModel menu;

	private Marquee footer;

	private Vector items;

	private byte itemType = -1;

	private final BattleScreen owner;

	public ItemListScreen(BattleScreen screen, byte type) {
		// type both picks the title from CATEGORY_NAMES and is the item type that is
		// listed, so it must be a valid index.
		super(Item.CATEGORY_NAMES[type]);
		owner = screen;
		items = new Vector();
		itemType = type;
	}

	protected final void layout() {
		menu = new ListModel();
		menu.x = 0;
		menu.y = 0;
		menu.width = width;
		// The list gets the height left after the 4 px divider and the footer. A height of 100
		// with Marquee.stripHeight 16 gives 80, and the footer starts at y 84.
		menu.height = height - 4 - Marquee.stripHeight;
		int[] ids = GameCanvas.findItemsInCategory(itemType, true);
		if (ids != null) {
			for (int index = 0; index < ids.length; index++) {
				Item item = GameCanvas.getItemAt(ids[index]);
				// A row and its entry are added together, so list indexes match the items indexes.
				if (item != null) {
					ListEntry entry = new ListEntry();
					entry.item = item;
					entry.count = GameCanvas.getItemCountAt(ids[index]);
					entry.slot = ids[index];
					menu.addRow(item.name, entry.count + "");
					items.addElement(entry);
				}
			}
		}
		add(menu);
		int y = 0 + menu.height;

		// 列表与说明栏之间的分隔线，高 4 像素
		addDivider(y);
		y += 4;

		footer = new Marquee();
		footer.x = 0;
		footer.y = y;
		footer.width = width;
		footer.height = Marquee.stripHeight;
		add(footer);
		updateSelection();
	}

	public final void handleKey(int pressedKey, int heldKey) {
		switch (pressedKey) {
			case Canvas.KEY_NUM2:
				menu.moveUp();
				updateSelection();
				break;
			case Canvas.KEY_NUM8:
				menu.moveDown();
				updateSelection();
				break;
			case Canvas.KEY_NUM5:
				if (items.size() > 0) {
					// The parent is inactive while the target is chosen, and it is made active
					// again if the choice is cancelled.
					parent.alive = false;
					int index = menu.getSelectedIndex();
					ListEntry entry = (index >= 0 && index < items.size()) ? (ListEntry) items.elementAt(index) : null;
					// targetSide 1 targets monsters, and any other value targets heroes.
					Hero[] roster = entry.item.targetSide == 1 ? owner.getMonsters() : owner.heroes;
					Roll roll = new Roll(owner, roster, entry.item.targetSide, entry.item.targetScope, entry.item.canRevive());
					if (roll.run() == 1) {
						BattleScreen.startItemUse(owner, roll.getResult(), entry);
						parent.confirm(1);
						BattleScreen.getActionMenu(owner).kill();
					} else {
						// On cancel, the panel target goes back to the battle state's current
						// target.
						parent.alive = true;
						BattleScreen.getBattleLog(owner).setTarget(null);
						BattleScreen.getBattleLog(owner).setTarget(BattleScreen.getActiveUnit(owner));
					}
				}
		}
	}

	private void updateSelection() {
		int index = menu.getSelectedIndex();
		// When the list is empty, the footer text is left unchanged.
		if (index >= 0 && index < items.size()) {
			ListEntry entry = (ListEntry) items.elementAt(index);
			footer.setText(entry.item.getDescription());
		}
	}

	public final void update() {
		footer.advance();
	}
}
