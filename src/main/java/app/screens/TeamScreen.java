/*
 * Lists the party members with an animated preview and a fighting or resting mark, and lets the
 * player choose who fights. The constructor loads one preview per member. Keys 2 and 8 move the
 * selection with wraparound, and ensureVisible adjusts scrollTop, which paint uses to offset the
 * 44 px rows and the pointer. Key 5 toggles the selected member's fighting flag within the limits
 * checked there.
 */
package app.screens;

import app.dialog.PopupBox;
import app.dialog.Widget;
import app.util.Painter;
import app.util.Util;
import game.npc.NpcInfo;
import app.state.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TeamScreen extends Widget {
	private NpcInfo[] members = null;
	private int scrollTop = 0;
	private int selected = 0;

	public TeamScreen() {
		super("队伍");
		// One preview per party member, index-aligned with GameCanvas.party.
		members = new NpcInfo[GameCanvas.party.length];
		for (int i = 0; i < members.length; i++) {
			members[i] = NpcInfo.load(GameCanvas.party[i].spriteName);
		}
	}

	public final void handleKey(int pressedKey, int heldKey) {
		switch (pressedKey) {
			case Canvas.KEY_NUM2:
				// Wraps around; e.g. from row 0 with four members, it goes up to row 3.
				selected = (selected - 1 + members.length) % members.length;
				ensureVisible();
				break;

			case Canvas.KEY_NUM8:
				selected = (selected + 1) % members.length;
				ensureVisible();
				break;

			case Canvas.KEY_NUM5:
				int activeCount = GameCanvas.getFightingMembers().length;
				// Row 0 can never be benched: its flag is forced back to true and nothing is
				// toggled.
				if (selected == 0) {
					PopupBox dialog = PopupBox.createTimedMessage("约克一定要参战!", 3000L);
					dialog.run();
					// In paint, fighting true is shown as 参战.
					GameCanvas.party[0].fighting = true;
					return;
				} else if (GameCanvas.party[selected].fighting) {
					// The last fighting member cannot be benched.
					if (activeCount == 1) {
						PopupBox dialog = PopupBox.createTimedMessage("至少需要一个人参战!", 3000L);
						dialog.run();
						return;
					}
				} else if (activeCount >= 3) {
					PopupBox dialog = PopupBox.createTimedMessage("最多3人参战!", 3000L);
					dialog.run();
					return;
				}
				GameCanvas.party[selected].fighting = !GameCanvas.party[selected].fighting;
		}
	}

	private void ensureVisible() {
		// Rows are 44 px tall, as in paint; e.g. height 220 gives 5. Scrolling starts once the
		// selection passes the first visibleCount rows.
		int visibleCount = height / 44;
		if (selected < scrollTop) {
			scrollTop = selected;
		} else if (selected >= scrollTop + visibleCount - 1) {
			scrollTop = selected - visibleCount + 1;
		}
	}

	protected final void layout() {
		// Dividers start 40 px down and repeat every 44 px, one per member, matching the row pitch
		// in paint.
		int lineY = 40;
		for (int i = 0; i < members.length; ++i) {
			addDivider(lineY);
			lineY += 44;
		}
	}

	public final void update() {
	}

	public final void paint(Graphics g, int x, int y) {
		super.paint(g, x, y);
		Util.drawRegion(g, GameCanvas.pointerImage, 0, 0, GameCanvas.pointerImage.getWidth(), GameCanvas.pointerImage.getHeight(), Sprite.TRANS_MIRROR, x + width / 5, y + (selected - scrollTop) * 44 + 20, Graphics.VCENTER | Graphics.HCENTER);
		if (members == null) {
			return;
		}
		int lineY;
		for (int i = scrollTop; i < members.length; ++i) {
			lineY = y + (i - scrollTop + 1) * 44;
			members[i].draw(g, x + (width << 1) / 5, lineY - 5);
			if (GameCanvas.party[i].fighting) {
				// Only fighting members' previews are advanced, so resting members stay still.
				members[i].update();
				// The active choice is drawn as a label and the other in grey, at 3/5 and 4/5 of
				// the width.
				Painter.drawLabel(g, 0, "参战", x + width * 3 / 5, lineY - 20 - Util.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0x666666);
				g.drawString("休息", x + (width << 2) / 5, lineY - 20 - Util.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(0x666666);
				g.drawString("参战", x + width * 3 / 5, lineY - 20 - Util.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
				Painter.drawLabel(g, 0, "休息", x + (width << 2) / 5, lineY - 20 - Util.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
}
