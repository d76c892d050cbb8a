/*
 * Lists the items of one category with their counts and scrolls the selected item's description in
 * a marquee below the list. layout builds the rows from GameCanvas.findItemsInCategory and fills
 * itemIds and itemDescriptions in step, and every later removal drops the same index from all
 * three. Key 5 opens an action list: type 1 items can be used on one party member or on the whole
 * party, each use consuming one, and discard removes the row. Keys 2 and 8 move the selection and
 * refresh the marquee, and held keys 3 and 9 scroll it.
 */
package app.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import items.Item;
import app.state.GameCanvas;
import app.state.Hero;

/**
 * itemIds and itemDescriptions are filled in the same order as the menu rows, so a row index selects
 * both.
 */
public final class ItemScreen extends Widget {

	private byte category = -1;
	private ListModel itemMenu = null;
	private Marquee detailBox = null;
	private Vector itemIds = new Vector();
	private Vector itemDescriptions = new Vector();
	private static String[] itemActions = { "使用", "丢弃", "返回" };

	/**
	 * Listed back-first; its 丢弃 matches itemActions[1], so handleKey's discard branch works from
	 * this list too.
	 */
	private static String[] discardActions = { "返回", "丢弃" };

	public ItemScreen(String title, byte category) {
		super(title);
		this.category = category;
	}

	protected final void layout() {
		this.itemMenu = new ListModel();
		this.itemMenu.x = 0;
		this.itemMenu.y = 0;
		this.itemMenu.width = this.width;
		// Leaves room below the list for a one-line marquee of height Marquee.stripHeight plus a 4 px
		// divider.
		this.itemMenu.height = this.height - Marquee.stripHeight - 4;
		int[] ids = GameCanvas.findItemsInCategory(this.category, true);
		// A null result from findItemsInCategory leaves the list empty.
		if(ids != null) {
			for(int i = 0; i < ids.length; ++i) {
				this.itemIds.addElement(new Integer(ids[i]));
			}
		}

		if(this.itemIds.size() > 0) {
			for(int i = 0; i < this.itemIds.size(); ++i) {
				Integer id = (Integer) this.itemIds.elementAt(i);
				Item item = GameCanvas.getItemAt(id.intValue());
				// Each row shows the item name and its current count from getItemCountAt.
				this.itemMenu
						.addRow(item.name, GameCanvas.getItemCountAt(id.intValue())
								+ "");
				this.itemDescriptions.addElement(item.getDescription());
			}
		}

		this.add(this.itemMenu);
		int top = this.itemMenu.height;
		this.addDivider(top);
		top += 4;
		this.detailBox = new Marquee();
		this.detailBox.x = 0;
		this.detailBox.y = top;
		this.detailBox.width = this.width - 8;
		this.detailBox.height = Marquee.stripHeight;
		if(this.itemDescriptions.size() > 0) {
			this.detailBox.setText((String) this.itemDescriptions.elementAt(0));
		}

		this.add(this.detailBox);
	}

	/**
	 * Advances the marquee once per update so long descriptions scroll.
	 */
	public final void update() {
		this.detailBox.advance();
	}

	public final void handleKey(int pressedKey, int heldKey) {
		// Calls with neither a pressed nor a held key do nothing.
		if(pressedKey != 0 || heldKey != 0) {
			switch(pressedKey) {
				case Canvas.KEY_NUM2:
					this.itemMenu.moveUp();
					this.showSelectedDetail();
					break;
				case Canvas.KEY_NUM5: {
					int selected = this.itemMenu.getSelectedIndex();
					// Checking against itemIds covers the empty list, where no row is valid.
					if(selected >= 0 && selected < this.itemIds.size()) {
						Integer idObj = (Integer) this.itemIds.elementAt(selected);
						int itemId = idObj.intValue();
						Item item = GameCanvas.getItemAt(itemId);
						if(item != null) {
							PopupBox menu;
							if(item.type == 1) {
								menu = PopupBox.createList(
										ItemScreen.itemActions,
										(byte) 0,
										(byte) 1,
										true);
							} else {
								// Type 15 items get no menu; the break leaves only the pressed-key
								// switch, so held keys 3 and 9 are still handled.
								if(item.type == 15) {
									break;
								}

								menu = PopupBox.createList(
										ItemScreen.discardActions,
										(byte) 0,
										(byte) 1,
										true);
							}

							if(menu.run() == 1) {
								String action = menu.getSelectedText();
								// Only type 1 items, all consumables, are offered "使用".
								if(action.equals(ItemScreen.itemActions[0])) {
									if(item.targetScope == 1) {
										String[] names = new String[GameCanvas.party.length];

										for(int i = 0; i < names.length; ++i) {
											names[i] = GameCanvas.party[i].name;
										}

										PopupBox targetBox = PopupBox.createList(
												names,
												(byte) 0,
												(byte) 1,
												true);
										if(targetBox.run() == 1) {
											String targetName = targetBox.getSelectedText();
											Hero target = GameCanvas
													.findPartyMemberByName(targetName);
											Item current;
											// The item is fetched again by id and must still be
											// type 1 before one is consumed.
											if(target != null
													&& (current = GameCanvas.getItemAt(itemId)) != null
													&& current.type == 1) {
												// One is removed before use; when the count reaches
												// 0 the row and both parallel entries go, otherwise
												// the row shows the new count, e.g. 3 becomes 2.
												GameCanvas
														.removeItems(itemId, 1);
												int remaining = GameCanvas
														.getItemCountAt(itemId);
												if(remaining <= 0) {
													this.itemMenu
															.removeItem(selected);
													this.itemIds
															.removeElementAt(selected);
													this.itemDescriptions.removeElementAt(selected);
												} else {
													this.itemMenu.setRow(
															selected,
															current.name,
															remaining + "");
												}

												// The chosen member is passed as both user and
												// target.
												current.use(target, target, null);
											}
										}
										break;
									} else {
										// Other target kinds ask for confirmation, then apply to
										// all party members, with the first one as the user.
										PopupBox confirmBox = PopupBox
												.createList(
														new String[] {
																"全部",
																"返回" },
														(byte) 0,
														(byte) 1,
														true);
										if(confirmBox.run() == 1) {
											String choice = confirmBox.getSelectedText();
											if(choice.equals("全部")) {
												GameCanvas.removeItems(itemId, 1);
												int remaining = GameCanvas
														.getItemCountAt(itemId);
												if(remaining <= 0) {
													this.itemMenu
															.removeItem(selected);
													this.itemIds
															.removeElementAt(selected);
													this.itemDescriptions.removeElementAt(selected);
												} else {
													this.itemMenu
															.setRow(
																	selected,
																	item.name,
																	remaining
																			+ "");
												}

												item
														.use(
																GameCanvas.party[0],
																null,
																GameCanvas.party);
											}
										}
										break;
									}
								} else if(action.equals(ItemScreen.itemActions[1])) {
									// Discard passes a count of 999, and the row and its parallel
									// entries are dropped whatever count is left.
									GameCanvas.removeItems(itemId, 999);
									this.itemMenu.removeItem(selected);
									this.itemIds.removeElementAt(selected);
									this.itemDescriptions.removeElementAt(selected);
								}
							}
						}
					}
					break;
				}
				case Canvas.KEY_NUM8:
					this.itemMenu.moveDown();
					this.showSelectedDetail();
					break;
				default:
					break;
			}

			// Held keys are checked after the pressed key in the same call, so one call can both
			// move the list and scroll the marquee.
			switch(heldKey) {
				case Canvas.KEY_NUM3:
					this.detailBox.skipBack();
					return;
				case Canvas.KEY_NUM9:
					this.detailBox.skipForward();
			}

		}
	}

	private void showSelectedDetail() {
		int selected = this.itemMenu.getSelectedIndex();
		// Bounds are checked against itemDescriptions, which layout fills in row order.
		if(selected >= 0 && selected < this.itemDescriptions.size()) {
			// Called after each move, so the marquee follows the selected row.
			this.detailBox.rewind();
			this.detailBox.setText((String) this.itemDescriptions.elementAt(selected));
		}

	}
}
