/*
 * Shows a hero's portrait, three stat rows, a row of colored gem dots per element, and a list
 * whose first row adds a stone and whose other rows are the hero's inventory items. layout loads
 * the portrait, builds the list and caches sums through refreshStats, which paint then reads.
 * Confirming row 0 opens SpellScreen in a Panel2; the chosen spell must lead, through a type 18
 * equipment, to a consumable, which is appended as a row. Confirming another row offers use or
 * unequip: use checks a cost against stat 4 and then asks for a target, and unequip removes the
 * row together with the matching hero item.
 */
package app.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.ListModel;
import app.dialog.Panel2;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.util.Util;
import items.Consumable;
import items.Equipment;
import main.GameCanvas;
import app.state.Hero;

public final class EquipmentScreen extends Widget {

	private ListModel equipMenu = null;
	private Hero owner = null;
	private Image portrait = null;
	private int portraitHeight = 0;
	/**
	 * Per-element sums from sumElementPower for element codes 8, 1, 4 and 2, cached by
	 * refreshStats and drawn as runs of dots in paint.
	 */
	private int gemCount8 = 0;
	private int gemCount1 = 0;
	private int gemCount4 = 0;
	private int gemCount2 = 0;
	private int hpLimit = 0;
	private int mpLimit = 0;
	/**
	 * unequipActions[0] equals useActions[1], so the unequip branch in handleKey matches it from
	 * either list by string equality.
	 */
	private static String[] useActions = { "使用", "卸下", "返回" };
	private static String[] unequipActions = { "卸下", "返回" };
	private static String[] equipActions = { "装备", "返回" };
	private int rowSpacing = 0;

	public EquipmentScreen(Hero hero) {
		super(hero.name);
		this.owner = hero;
	}

	protected final void layout() {
		this.portrait = Util.loadImage("/h"
				+ this.owner.id + ".png");
		if(this.portrait != null) {
			this.portraitHeight = this.portrait.getHeight();
		} else {
			// Without a portrait, layout still reserves 64 px for the header.
			this.portraitHeight = 64;
		}

		int top = 4 + this.portraitHeight;
		this.addDivider(top);
		top += 4;
		this.equipMenu = new ListModel();
		this.equipMenu.addRow("装备魔石", "");
		Vector stones = this.owner.getInventoryItems();

		for(int i = 0; i < stones.size(); ++i) {
			Consumable stone = (Consumable) stones.elementAt(i);
			this.equipMenu.addRow(stone.name, stone.attributes[0] + "");
		}

		this.equipMenu.x = 0;
		this.equipMenu.y = top;
		this.equipMenu.width = this.width;
		this.equipMenu.height = this.height - top;
		this.add(this.equipMenu);
		this.refreshStats();
		// Splits the header height, less the 8 px gem row, into four gaps around three digit rows;
		// with a 64 px header and 8 px digits, (64 - 8 - 24) / 4 = 8.
		this.rowSpacing = (this.portraitHeight - 8 - app.state.GameCanvas.digitImage
				.getHeight() * 3) / 4;
	}

	/**
	 * Caches the per-element sums and HP and MP limits that paint reads, so call it after every item
	 * change.
	 */
	private void refreshStats() {
		this.gemCount2 = this.owner.sumElementPower((byte) 2);
		this.gemCount4 = this.owner.sumElementPower((byte) 4);
		this.gemCount8 = this.owner.sumElementPower((byte) 8);
		this.gemCount1 = this.owner.sumElementPower((byte) 1);
		this.hpLimit = this.owner.getMaxHp();
		this.mpLimit = this.owner.getMaxMp();
	}

	public final void update() {
	}

	public final void handleKey(int pressedKey, int heldKey) {
		switch(pressedKey) {
			case Canvas.KEY_NUM2:
				this.equipMenu.moveUp();
				return;
			default:
				break;
			case Canvas.KEY_NUM5: {
				int selected = this.equipMenu.getSelectedIndex();
				// Row 0 is the add-stone row; row n maps to hero item n - 1.
				switch(selected) {
					case 0: {
						PopupBox menu = PopupBox.createList(EquipmentScreen.equipActions,
								(byte) 0, (byte) 1, true);
						if(menu.run() == 1) {
							String action = menu.getSelectedText();
							if(action.equals(EquipmentScreen.equipActions[0])) {
								Panel2 frame = new Panel2(0, 0,
										GameCanvas.screenWidth,
										GameCanvas.screenHeight);
								SpellScreen spellScreen = new SpellScreen(this.owner);
								frame.setContent(spellScreen);
								int spellId;
								Equipment scroll;
								Consumable stone;
								// The picked spell id must name an equipment of type 18 whose
								// value names a consumable; only then is a row added, the spell id
								// passed to addItem, and the cached stats refreshed.
								if(frame.run() == 1
										&& (scroll = app.state.GameCanvas.getEquipmentAt(spellId = spellScreen.getSelectedSpellId())) != null
										&& scroll.type == 18
										&& (stone = app.state.GameCanvas.getConsumable(scroll.value)) != null) {
									this.equipMenu.addRow(stone.name,
											stone.attributes[0]
													+ "");
									this.owner.addItem(spellId);
									this.refreshStats();
								}
							}
						}

						return;
					}
					default: {
						int index = selected - 1;
						Consumable stone = this.owner.getItemInfo(index);
						if(stone != null) {
							PopupBox menu;
							// Bit 0 of attributes[24] decides whether 使用 is offered in addition to
							// 卸下.
							if((stone.attributes[24] & 1) != 0) {
								menu = PopupBox.createList(EquipmentScreen.useActions, (byte) 0,
										(byte) 1, true);
							} else {
								menu = PopupBox.createList(EquipmentScreen.unequipActions, (byte) 0,
										(byte) 1, true);
							}

							if(menu.run() == 1) {
								String action = menu.getSelectedText();
								if(action.equals(EquipmentScreen.useActions[0])) {
									if(this.owner != null && stone != null) {
										// Use is allowed only while |attributes[0]| is at most
										// stat 4, the value painted in the MP row; otherwise 魔法不足!
										// shows for 3000 ms.
										if(Math.abs(stone.attributes[0]) <= this.owner.getStat(4)) {
											PopupBox targetBox = buildActionMenu(stone);
											if(targetBox.run() == 1) {
												String choice = targetBox.getSelectedText();
												// "全部" acts only for targetScope 2 items, and a named
												// monster only for targetScope 1 items.
												if(choice.equals("全部")) {
													if(stone != null
															&& stone.targetScope == 2) {
														stone.use(
																this.owner,
																null,
																app.state.GameCanvas.party);
													}
													return;
												}

												// A name with no matching party member gives null
												// and ends the action.
												Hero target = app.state.GameCanvas
														.findPartyMemberByName(choice);
												if(target == null
														|| stone == null) {
													return;
												}
												if(stone.targetScope == 1) {
													stone.use(
															this.owner,
															target,
															app.state.GameCanvas.party);
												}
											}

											return;
										}

										PopupBox.createTimedMessage(
												"魔法不足!",
												3000L).run();
									}
								} else if(action.equals(EquipmentScreen.useActions[1])) {
									// row equals selected; removing list row row and hero item row
									// - 1 keeps the two in step.
									int row = index + 1;
									this.equipMenu.removeItem(row);
									this.owner.removeItem(row - 1);
									this.refreshStats();
								}
							}
						}

						return;
					}
				}
			}
			case Canvas.KEY_NUM8:
				this.equipMenu.moveDown();
		}

	}

	/**
	 * The party names listed here are what handleKey later passes to findPartyMemberByName.
	 */
	private static PopupBox buildActionMenu(Consumable stone) {
		String[] options = null;
		// targetScope 1 lists every map monster plus a trailing "返回". targetScope 2 offers "全部" and
		// "返回".
		switch(stone.targetScope) {
			case 1:
				options = new String[app.state.GameCanvas.party.length + 1];

				for(int i = 0; i < app.state.GameCanvas.party.length; ++i) {
					options[i] = app.state.GameCanvas.party[i].name;
				}

				options[options.length - 1] = "返回";
				break;
			case 2:
				options = new String[] { "全部", "返回" };
				break;
		}

		return PopupBox.createList(options, (byte) 0, (byte) 2, true);
	}

	/**
	 * Draws three stat rows beside the portrait: stat 2 over hpLimit, stat 4 over mpLimit and stat
	 * 6 over a fixed 100, each as icon, right-aligned value, slash and limit; then come the gem
	 * dots and mapImage.
	 */
	public final void paint(Graphics g, int left, int top) {
		super.paint(g, left, top);
		int x = left + 4 + app.state.GameCanvas.hpImage.getWidth();
		int iconY = top + 4;
		if(this.portrait != null) {
			// Anchor 24 (TOP | RIGHT) pins the portrait to the right edge, 4 px in.
			g.drawImage(this.portrait, left + this.width - 4, iconY, 24);
		}

		int rowY = top + 4 + this.rowSpacing;
		int value = this.owner.getStat(2);
		int limit = this.hpLimit;
		g.drawImage(app.state.GameCanvas.hpImage, x, rowY, 20);
		x += 2 * app.state.GameCanvas.hpImage.getWidth();
		// right-align the value in a four-digit field
		Util.drawNumber(g, app.state.GameCanvas.digitImage, value, x
						+ (4 - (value + "").length())
						* app.state.GameCanvas.digitWidth, rowY);
		// The value field is always four digits wide, each app.state.GameCanvas.digitWidth px, so 57 is
		// drawn two digit widths in from x.
		x += 4 * app.state.GameCanvas.digitWidth;
		g.drawImage(app.state.GameCanvas.slashImage, x, rowY, 20);
		x += app.state.GameCanvas.slashImage.getWidth();
		Util.drawNumber(g, app.state.GameCanvas.digitImage, limit, x, rowY);
		rowY += this.rowSpacing + app.state.GameCanvas.digitImage.getHeight();
		x = left + 4 + app.state.GameCanvas.hpImage.getWidth();
		value = this.owner.getStat(4);
		limit = this.mpLimit;
		g.drawImage(app.state.GameCanvas.mpImage, x, rowY, 20);
		x += 2 * app.state.GameCanvas.mpImage.getWidth();
		Util.drawNumber(g, app.state.GameCanvas.digitImage, value, x
						+ (4 - (value + "").length())
						* app.state.GameCanvas.digitWidth, rowY);
		x += 4 * app.state.GameCanvas.digitWidth;
		g.drawImage(app.state.GameCanvas.slashImage, x, rowY, 20);
		x += app.state.GameCanvas.slashImage.getWidth();
		Util.drawNumber(g, app.state.GameCanvas.digitImage, limit, x, rowY);
		rowY += this.rowSpacing + app.state.GameCanvas.digitImage.getHeight();
		x = left + 4 + app.state.GameCanvas.hpImage.getWidth();
		value = this.owner.getStat(6);
		g.drawImage(app.state.GameCanvas.apImage, x, rowY, 20);
		x += 2 * app.state.GameCanvas.apImage.getWidth();
		Util.drawNumber(g, app.state.GameCanvas.digitImage, value, x
						+ (4 - (value + "").length())
						* app.state.GameCanvas.digitWidth, rowY);
		x += 4 * app.state.GameCanvas.digitWidth;
		g.drawImage(app.state.GameCanvas.slashImage, x, rowY, 20);
		x += app.state.GameCanvas.slashImage.getWidth();
		Util.drawNumber(g, app.state.GameCanvas.digitImage, 100, x, rowY);
		app.state.GameCanvas.digitImage.getHeight();
		// Gem dots sit in the last 8 px of the header. Each dot is 8 px wide, so used << 3 is the
		// x offset: with 3 dots of element 2 and 2 of element 1, element 8 starts at gemX + 40.
		int gemY = top + 4 + this.portraitHeight - 8;
		int gemX = left + 4;
		int used = 0;
		paintGems(g, (byte) 2,
				this.gemCount2, gemX, gemY, 8);
		used = this.gemCount2;
		paintGems(g, (byte) 1,
				this.gemCount1, gemX + (used << 3), gemY, 8);
		used += this.gemCount1;
		paintGems(g, (byte) 8,
				this.gemCount8, gemX + (used << 3), gemY, 8);
		used += this.gemCount8;
		paintGems(g, (byte) 4,
				this.gemCount4, gemX + (used << 3), gemY, 8);
		used += this.gemCount4;
		// The rest of Hero.maxPoints is drawn in the fixed color for element -1; a count of zero
		// or less draws nothing.
		paintGems(g, (byte) -1, Hero.maxPoints - used, gemX
						+ (used << 3), gemY, 8);
		// Anchor 40 (BOTTOM | RIGHT) puts mapImage in the screen's bottom-right corner.
		g.drawImage(app.state.GameCanvas.mapImage, GameCanvas.screenWidth,
				GameCanvas.screenHeight, 40);
	}

	/**
	 * Fills count 8 px circles left to right from x, 8 px apart; element -1 uses a fixed color and
	 * every other element uses Hero.elementColor.
	 */
	public static final void paintGems(Graphics g, byte element, int count,
			int x, int y, int size) {
		if(count > 0) {
			g.setColor(element == -1 ? 1193046 : Hero
					.elementColor(element));

			for(int i = 0; i < count; ++i) {
				g.fillArc(x + (i << 3), y, 8, 8, 0, 360);
			}

		}
	}
}
