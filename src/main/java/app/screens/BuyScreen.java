/*
 * Lets the player pick quantities of shop items and pay for them all at once. The constructor
 * turns item ids into items. layout builds a gold line, a running-cost line, the item list and a
 * scrolling description strip, and fillList seeds the per-row vectors. handleKey moves the
 * selected row's quantity and totalCost by one unit price per press. The 5 key opens a confirm
 * menu that calls purchase, which charges gold, hands the items to the inventory and sets every
 * quantity back to zero.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.util.Util;
import app.state.GameCanvas;
import items.Item;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * 出售
 */
public final class BuyScreen extends Widget {
	/**
	 * These three vectors are parallel and indexed by list row. ownedCounts holds the count already
	 * owned.
	 */
	private Vector shopItems = new Vector();
	private Vector quantities = new Vector();
	private Vector ownedCounts = new Vector();
	/**
	 * Sum of quantity times item.level over all rows, since item.level is the unit price here;
	 * e.g. 3 of a level 20 item adds 60.
	 */
	private int totalCost = 0;
	private ListModel itemList = null;
	private Marquee moneyLabel = null;
	private Marquee costLabel = null;
	private Marquee descLabel = null;
	private static String[] choices = {"返回", "确定购买"};

	public BuyScreen(int[] itemIds) {
		super("出售");
		Item item = null;
		for (int i = 0; i < itemIds.length; ++i) {
			// Ids with no matching item are skipped, so there can be fewer rows than itemIds and
			// row indexes may not match positions in itemIds.
			if ((item = GameCanvas.getItemById(itemIds[i])) != null) {
				shopItems.addElement(item);
			}
		}
	}

	protected final void layout() {
		int lineY = 0;
		moneyLabel = new Marquee();
		moneyLabel.x = 0;
		moneyLabel.y = 0;
		moneyLabel.width = width;
		moneyLabel.height = Util.lineHeight;
		moneyLabel.setText("拥有金钱:" + GameCanvas.gold);
		add(moneyLabel);
		lineY += moneyLabel.height;
		addDivider(lineY);
		lineY += 4;

		costLabel = new Marquee();
		costLabel.x = 0;
		costLabel.y = lineY;
		costLabel.width = width;
		costLabel.height = Util.lineHeight;
		costLabel.setText("需要金钱:" + totalCost);
		add(costLabel);
		lineY += costLabel.height;
		addDivider(lineY);
		lineY += 4;

		itemList = new ListModel();
		itemList.x = 0;
		itemList.y = lineY;
		itemList.width = width;
		// Leaves room below the list for the description strip (Marquee.stripHeight high) and its 4 px
		// divider gap.
		itemList.height = height - lineY - Marquee.stripHeight - 4;
		fillList();
		add(itemList);
		lineY += itemList.height;
		addDivider(lineY);
		lineY += 4;

		descLabel = new Marquee();
		descLabel.x = 0;
		descLabel.y = lineY;
		descLabel.width = width;
		descLabel.height = Marquee.stripHeight;
		updateDescription();
		add(descLabel);
	}

	private void fillList() {
		Item item = null;
		for (int i = 0; i < shopItems.size(); ++i) {
			item = (Item) shopItems.elementAt(i);
			// The owned count is read once here and cached. Later presses of 6 check the stack cap
			// against this cached value, which only purchase refreshes.
			int owned = GameCanvas.countItem(item);
			ownedCounts.addElement(new Integer(owned));
			// Row detail reads price[owned]<qty>, e.g. 20[3]<0> for a level 20 item with three
			// owned and none picked yet.
			itemList.addRow(item.name, new StringBuffer().append(item.level).append("[").append(owned).append(
					"]").append("<").append(0).append(">").toString());
			quantities.addElement(new Integer(0));
		}
	}

	private void updateDescription() {
		int idx = itemList.getSelectedIndex();
		if (idx >= 0 && idx < shopItems.size()) {
			Item item = (Item) shopItems.elementAt(idx);
			descLabel.setText(item.getDescription());
		}
	}

	public final void handleKey(int pressedKey, int heldKey) {
		if (pressedKey == 0 && heldKey == 0) {
			return;
		}
		// With nothing on sale there is no row for 4 and 6 to order.
		if (shopItems.isEmpty() && (pressedKey == Canvas.KEY_NUM4 || pressedKey == Canvas.KEY_NUM6)) {
			return;
		}
		switch (pressedKey) {
			case Canvas.KEY_NUM2:
				itemList.moveUp();
				updateDescription();
				break;
			case Canvas.KEY_NUM8:
				itemList.moveDown();
				updateDescription();
				break;
			case Canvas.KEY_NUM6: {
				int idx = itemList.getSelectedIndex();
				int qty = ((Integer) quantities.elementAt(idx)).intValue();
				Item item = (Item) shopItems.elementAt(idx);
				int owned = ((Integer) ownedCounts.elementAt(idx)).intValue();
				// An item not yet owned needs a free inventory slot. With none left, the increment
				// is refused with a 3 s message and the cost is unchanged.
				if (owned == 0 && GameCanvas.countEmptySlots() == 0) {
					PopupBox dialog = PopupBox.createTimedMessage("背包已满", 3000L);
					dialog.run();
					break;
				}
				// Caps picked plus owned at 255 per row; e.g. with 250 owned, at most 5 can be
				// picked and further presses do nothing.
				if (qty + 1 + owned <= 0xFF) {
					++qty;
					totalCost += item.level;
					costLabel.setText("需要金钱:" + totalCost);
					quantities.setElementAt(new Integer(qty), idx);
					itemList.setRow(idx, item.name, new StringBuffer().append(item.level).append("[").append(owned).append("]").append(
							"<").append(qty).append(">").toString());
				}
				break;
			}
			case Canvas.KEY_NUM4: {
				int idx = itemList.getSelectedIndex();
				int qty = ((Integer) quantities.elementAt(idx)).intValue();
				if (qty == 0) {
					return;
				}
				Item item = (Item) shopItems.elementAt(idx);
				int owned = ((Integer) ownedCounts.elementAt(idx)).intValue();
				--qty;
				totalCost -= item.level;
				costLabel.setText("需要金钱:" + totalCost);
				quantities.setElementAt(new Integer(qty), idx);
				itemList.setRow(idx, item.name, new StringBuffer().append(item.level).append("[").append(owned).append("]").append(
						"<").append(qty).append(">").toString());
				break;
			}
			case Canvas.KEY_NUM5: {
				PopupBox dialog = PopupBox.createList(choices, (byte) 0, (byte) 1, true);
				int ch = dialog.run();
				if (ch == 1) {
					String s = dialog.getSelectedText();
					if (s.equals(choices[1])) {
						// An empty basket does nothing. A basket costing more than GameCanvas.gold
						// shows a message and keeps the picked quantities so the player can reduce
						// them.
						if (totalCost > 0) {
							if (totalCost > GameCanvas.gold) {
								dialog = PopupBox.createTimedMessage("金钱不足", 3000L);
								dialog.run();
							} else {
								purchase();
							}
						}
					}
				}
				break;
			}
		}
	}

	private void purchase() {
		// Gold is charged once, before the loop, by subtracting the precomputed totalCost.
		GameCanvas.gold -= totalCost;
		int owned = 0;
		Item item = null;
		for (int i = 0; i < quantities.size(); ++i) {
			int qty = ((Integer) quantities.elementAt(i)).intValue();
			if (qty > 0) {
				item = (Item) shopItems.elementAt(i);
				quantities.setElementAt(new Integer(0), i);
				// The owned count grows by the delivered quantity.
				owned = ((Integer) ownedCounts.elementAt(i)).intValue();
				ownedCounts.setElementAt(new Integer(owned + qty), i);
				//update the inventory
				GameCanvas.addItem(item, qty);
				// The row now shows the new owned total and zero picked; e.g. 3 owned plus 2
				// bought gives [5]<0>.
				itemList.setRow(i, item.name, new StringBuffer().append(item.level).append("[").append(owned + qty).append("]").append(
						"<").append(0).append(">").toString());
			}
		}
		totalCost = 0;
		moneyLabel.setText("拥有金钱:" + GameCanvas.gold);
		costLabel.setText("需要金钱:" + totalCost);
		PopupBox dialog = PopupBox.createTimedMessage("购买成功!", 3000L);
		dialog.run();
	}

	public final void update() {
		descLabel.advance();
	}
}
