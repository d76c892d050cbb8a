/*
 * Lets the player mark inventory stacks for sale and sells all marked units together. The
 * constructor copies each sellable slot into a ListEntry with its item, count and slot, plus a
 * zero quantity. layout builds the gold line, the value line, the list and a description strip.
 * Keys 6 and 4 move the selected row's quantity between zero and the stack count and keep
 * totalValue in step. Key 5 confirms, and sell credits gold, removes the units from inventory and
 * drops emptied rows.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.util.Util;
import app.state.GameCanvas;
import app.state.ListEntry;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class SellScreen extends Widget {
	private ListModel itemList = null;
	private Marquee moneyLabel = null;
	private Marquee valueLabel = null;
	private Marquee descLabel = null;
	private Vector items = new Vector();
	private Vector quantities = new Vector();
	/**
	 * Sum of quantity times half of item.level over marked rows; integer division rounds down, so
	 * a level 15 item sells for 7 each.
	 */
	private int totalValue = 0;
	private static String[] choices = {"返回", "确定卖出"};

	public SellScreen() {
		super("卖出");
		// Code 5 lists every slot no hero uses; a null result leaves the list empty.
		int[] itemIds = GameCanvas.findItemsInCategory((byte) 5, true);
		if (itemIds != null) {
			ListEntry entry = null;
			int count = 0;
			for (int i = 0; i < itemIds.length; ++i) {
				entry = new ListEntry();
				// Count, item and slot are copied here. The screen works from these copies, not
				// from the live inventory, and only sell updates them.
				count = GameCanvas.getItemCountAt(itemIds[i]);
				entry.item = GameCanvas.getItemAt(itemIds[i]);
				entry.count = count;
				entry.slot = itemIds[i];
				// items and quantities are parallel vectors, indexed by list row.
				this.items.addElement(entry);
				this.quantities.addElement(new Integer(0));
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

		valueLabel = new Marquee();
		valueLabel.x = 0;
		valueLabel.y = lineY;
		valueLabel.width = width;
		valueLabel.height = Util.lineHeight;
		valueLabel.setText("物品价值:0");
		add(valueLabel);
		lineY += valueLabel.height;
		addDivider(lineY);
		lineY += 4;

		itemList = new ListModel();
		itemList.x = 0;
		itemList.y = lineY;
		itemList.width = width;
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
		ListEntry entry = null;
		for (int i = 0; i < items.size(); ++i) {
			entry = (ListEntry) items.elementAt(i);
			// Row detail reads price[count]<qty>, with the price half of item.level; e.g. 10[4]<0>
			// for a level 20 item held four times.
			itemList.addRow(entry.item.name, new StringBuffer().append(entry.item.level / 2).append("[").append(entry.count).append("]").append(
					"<").append(0).append(">").toString());
		}
	}

	private void updateDescription() {
		int idx = itemList.getSelectedIndex();
		if (idx >= 0 && idx < items.size()) {
			ListEntry entry = (ListEntry) items.elementAt(idx);
			descLabel.setText(entry.item.getDescription());
		}
	}

	public final void handleKey(int pressedKey, int heldKey) {
		if (pressedKey == 0 && heldKey == 0) {
			return;
		}
		// With nothing left to sell there is no row for 4 and 6 to mark.
		if (items.isEmpty() && (pressedKey == Canvas.KEY_NUM4 || pressedKey == Canvas.KEY_NUM6)) {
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
				ListEntry entry = (ListEntry) items.elementAt(idx);
				// The quantity cannot pass the held count; e.g. a stack of 4 accepts at most four
				// presses.
				if (qty < entry.count) {
					++qty;
					totalValue += entry.item.level / 2;
					valueLabel.setText("物品价值:" + totalValue);
					quantities.setElementAt(new Integer(qty), idx);
					itemList.setRow(idx, entry.item.name, new StringBuffer().append(entry.item.level / 2).append("[").append(entry.count).append("]").append(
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
				ListEntry entry = (ListEntry) items.elementAt(idx);
				--qty;
				totalValue -= entry.item.level / 2;
				valueLabel.setText("物品价值:" + totalValue);
				quantities.setElementAt(new Integer(qty), idx);
				itemList.setRow(idx, entry.item.name, new StringBuffer().append(entry.item.level / 2).append("[").append(entry.count).append("]").append(
						"<").append(qty).append(">").toString());
				break;
			}
			case Canvas.KEY_NUM5: {
				PopupBox dialog = PopupBox.createList(choices, (byte) 0, (byte) 1, true);
				int ch = dialog.run();
				if (ch == 1) {
					String s = dialog.getSelectedText();
					if (s.equals(choices[1])) {
						sell();
					}
				}
				break;
			}
		}
	}

	private void sell() {
		// With nothing marked, only a message is shown and gold and inventory stay unchanged.
		if (totalValue == 0) {
			PopupBox dialog = PopupBox.createTimedMessage("无物品卖出!", 3000L);
			dialog.run();
			return;
		}
		GameCanvas.gold += totalValue;
		int qty = 0;
		ListEntry entry = null;
		Vector deletions = new Vector();
		int i = 0;
		for (i = 0; i < items.size(); ++i) {
			qty = ((Integer) quantities.elementAt(i)).intValue();
			if (qty > 0) {
				entry = (ListEntry) items.elementAt(i);
				quantities.setElementAt(new Integer(0), i);
				int left = entry.count - qty;
				entry.count = left;
				GameCanvas.removeItems(entry.slot, qty);
				// Sold-out rows are only recorded here, because removing them inside this loop
				// would shift the indexes still being walked.
				if (left <= 0) {
					deletions.addElement(new Integer(i));
				} else {
					itemList.setRow(i, entry.item.name, new StringBuffer().append(entry.item.level / 2).append("[").append(left).append("]").append(
							"<").append(0).append(">").toString());
				}
			}
		}
		// deletions holds rows in ascending order, and each earlier removal shifts later rows up
		// by one, so the i-th recorded row now sits at row - i; e.g. rows 1 and 3 are removed as
		// 1, then 2.
		for (i = 0; i < deletions.size(); ++i) {
			int row = ((Integer) deletions.elementAt(i)).intValue();
			itemList.removeItem(row - i);
			items.removeElementAt(row - i);
			quantities.removeElementAt(row - i);
		}
		totalValue = 0;
		moneyLabel.setText("拥有金钱:" + GameCanvas.gold);
		valueLabel.setText("物品价值:" + totalValue);
		// The list may have shrunk, so the description is refreshed for whichever row is now
		// selected.
		updateDescription();
		PopupBox dialog = PopupBox.createTimedMessage("卖出成功!", 3000L);
		dialog.run();
	}

	public final void update() {
		descLabel.advance();
	}
}
