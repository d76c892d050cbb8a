/*
 * Shows the spells in inventory category 2 with their multipliers and lets the player pick one for
 * a hero. layout fills spellIds, the list rows and spellDescriptions in the same order, so one row
 * index reaches all three. Pressing 5 checks the spell's multiplier against the hero's free points
 * and, if it fits, confirms the parent. getSelectedSpellId then maps the selected row back to its
 * id.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import items.Equipment;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * 用于扩展魔法多重
 */
public final class SpellScreen extends Widget {

	private Hero owner = null;
	private int[] spellIds = null;
	private ListModel spellList = null;
	private Marquee descLabel = null;
	/**
	 * Descriptions, in the same order as spellIds and the list rows.
	 */
	private Vector spellDescriptions = new Vector();

	public SpellScreen(Hero owner) {
		super(owner.name);
		this.owner = owner;
	}

	protected final void layout() {
		int lineY = 0;

		spellList = new ListModel();
		spellList.x = 0;
		spellList.y = lineY;
		spellList.width = width;
		spellList.height = height - 8 - Marquee.stripHeight - 4;
		spellIds = GameCanvas.findItemsInCategory((byte) 2, true);
		if (spellIds != null && spellIds.length > 0) {
			Equipment spell = null;
			for (int i = 0; i < spellIds.length; ++i) {
				spell = GameCanvas.getEquipmentAt(spellIds[i]);
				spellDescriptions.addElement(spell.getDescription());
				spellList.addRow(spell.name, "" + spell.multiplier);
			}
		}
		add(spellList);
		lineY += spellList.height;
		addDivider(lineY);
		lineY += 4;

		descLabel = new Marquee();
		descLabel.x = 4;
		descLabel.y = lineY;
		descLabel.width = width - 8;
		descLabel.height = Marquee.stripHeight;
		if (spellIds != null && spellIds.length > 0) {
			// The list starts on its first row, so the strip starts on the first description; with
			// no spells it stays blank.
			descLabel.setText((String) spellDescriptions.elementAt(0));
		}
		add(descLabel);
	}

	public final void handleKey(int pressedKey, int heldKey) {
		switch (pressedKey) {
			case Canvas.KEY_NUM2:
				spellList.moveUp();
				showSpell(spellList.getSelectedIndex());
				break;
			case Canvas.KEY_NUM8:
				spellList.moveDown();
				showSpell(spellList.getSelectedIndex());
				break;
			case Canvas.KEY_NUM5:
				if (spellIds != null && spellIds.length > 0) {
					Equipment spell = GameCanvas.getEquipmentAt(spellIds[spellList.getSelectedIndex()]);
					// A spell whose multiplier is above the hero's free points is refused; e.g.
					// multiplier 3 with 2 free points shows a message and the screen stays open.
					if (spell != null && spell.multiplier > owner.getFreePoints()) {
						PopupBox dialog = PopupBox.createTimedMessage("魔石插槽不足!", 3000L);
						dialog.run();
						return;
					}
					// Confirming the parent with 1 closes the screen. The caller then reads
					// getSelectedSpellId.
					parent.confirm(1);
					break;
				}
				// With no spells, 5 returns here, so the held-key handling below is not reached.
				return;
		}
		// Held 3 and 9 move the description text back or forward. This runs after the pressed keys
		// 2 and 8 are handled.
		switch (heldKey) {
			case Canvas.KEY_NUM3:
				descLabel.skipBack();
				break;
			case Canvas.KEY_NUM9:
				descLabel.skipForward();
				break;
		}
	}

	private void showSpell(int idx) {
		if (idx < 0 || idx >= spellDescriptions.size()) {
			return;
		}
		descLabel.rewind();
		descLabel.setText((String) spellDescriptions.elementAt(idx));
	}

	public final int getSelectedSpellId() {
		if (spellIds == null) {
			return -1;
		}
		int idx = spellList.getSelectedIndex();
		if (idx < 0 || idx >= spellIds.length) {
			return -1;
		}
		return spellIds[idx];
	}

	public final void update() {
		descLabel.advance();
	}
}
