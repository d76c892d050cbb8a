/*
 * Draws a ring menu: one icon per label on a circle around the draw point, the selected item's
 * center icon in the middle, and a hub image with two pulsing badges. Keys 2/6 and 4/8 move the
 * selection and shift every target angle by one step. step() then eases each current angle toward
 * its target with Util.approach, so paint shows the turn over several frames, and it advances the
 * pulse counter. The confirm and cancel keys end the menu through Panel's setResult and kill.
 */
package app.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.Panel;
import app.util.Util;

public final class CircularMenu extends Panel {

	private int pulsePhase = 0;
	private Image[] itemIcons = null;
	private Image[] centerIcons = null;
	private String[] labels = null;
	private int selected = 0;
	private int[] targetAngles = null;
	private int[] currentAngles = null;
	/**
	 * Hub position, set once at construction from the first item's start angle; step never changes
	 * it.
	 */
	private int[] centerOffset = new int[2];
	private boolean cancelable = false;
	private boolean closable = true;
	private Image hubImage = null;
	private Image badgeImage = null;

	public CircularMenu(int x, int y, int size, Image[] itemIcons,
			Image[] centerIcons, String[] labels, Image hubImage, Image badgeImage,
			boolean cancelable, boolean closable) {
		super(x, y, size, size);
		this.itemIcons = itemIcons;
		this.centerIcons = centerIcons;
		this.labels = labels;
		this.cancelable = cancelable;
		this.closable = closable;
		this.hubImage = hubImage;
		this.badgeImage = badgeImage;
		this.targetAngles = new int[this.labels.length];
		this.currentAngles = new int[this.labels.length];
		// labels must be non-empty, since the division throws on zero. With 4 labels the step is
		// 90 and the start angles are 270, 360, 450 and 540; angles are never wrapped to 0–359.
		int angleStep = 360 / this.labels.length;

		for(int i = 0; i < this.labels.length; ++i) {
			this.targetAngles[i] = 270 + angleStep * i;
			this.currentAngles[i] = this.targetAngles[i];
		}

		// Util.cos and Util.sin return values scaled by 1024
		this.centerOffset[0] = size
				* Util.cos(this.currentAngles[0])
				/ 1024;
		this.centerOffset[1] = size
				* Util.sin(this.currentAngles[0])
				/ 1024;
	}

	/**
	 * Each icon is centered (anchor 3) on a circle of radius width around (cx, cy) at its current
	 * angle, so the rotation appears as step eases the angles.
	 */
	public final void paint(Graphics g, int cx, int cy) {
		for(int i = 0; i < this.labels.length; ++i)
			g.drawImage(this.itemIcons[i], cx + this.width
					* Util.cos(this.currentAngles[i])
					/ 1024, cy + this.width
					* Util.sin(this.currentAngles[i])
					/ 1024, 3);

		g.drawImage(this.hubImage, cx + this.centerOffset[0], cy
				+ this.centerOffset[1], 3);
		// The two badges sit on opposite hub corners and shift 2 px outward while pulsePhase is below
		// 7, which is 7 of every 15 frames.
		g.drawImage(this.badgeImage, cx + this.centerOffset[0]
				+ this.hubImage.getWidth() / 2 + (this.pulsePhase < 7 ? 2 : 0),
				cy + this.centerOffset[1] - this.hubImage.getHeight() / 2
						+ (this.pulsePhase < 7 ? -2 : 0), 24);
		Util.drawRegion(g, this.badgeImage, 0, 0, this.badgeImage.getWidth(),
				this.badgeImage.getHeight(), 4, cx + this.centerOffset[0]
						- this.hubImage.getWidth() / 2
						+ (this.pulsePhase < 7 ? -2 : 0), cy
						+ this.centerOffset[1] + this.hubImage.getHeight() / 2
						+ (this.pulsePhase < 7 ? 2 : 0), 36);
		g.drawImage(this.centerIcons[this.selected], cx, cy, 3);
	}

	public final void handleKey(int pressedKey, int heldKey) {
		int angleStep;
		switch(pressedKey) {
			// Key code -7 closes with result 2 only when the menu is both cancelable and closable.
			case -7:
				if(this.cancelable && this.closable) {
					this.setResult(2);
					this.kill();
				}
				return;
			case -6:
			case Canvas.KEY_NUM5:
				if(this.closable) {
					this.setResult(1);
					this.kill();
				}

				// Runs even when closable is false, so a choice is reported without closing.
				this.notifyChosen();
			default:
				return;
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM6:
				// Adding labels.length keeps the index non-negative: with 4 labels, 0 becomes 3.
				this.selected = (this.selected - 1 + this.labels.length)
						% this.labels.length;
				angleStep = 360 / this.labels.length;

				for(int i = 0; i < this.currentAngles.length; ++i)
					this.targetAngles[i] += angleStep;

				return;
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM8:
				this.selected = (this.selected + 1 + this.labels.length)
						% this.labels.length;
				angleStep = 360 / this.labels.length;

				for(int i = 0; i < this.currentAngles.length; ++i)
					this.targetAngles[i] -= angleStep;
		}
	}

	public final void handleAction(int pressedKey, int heldKey) {
	}

	protected final void step() {
		for(int i = 0; i < this.currentAngles.length; ++i) {
			if(this.currentAngles[i] != this.targetAngles[i])
				this.currentAngles[i] = Util.approach(this.currentAngles[i],
						this.targetAngles[i]);
		}

		// pulsePhase cycles from 0 to 14 and drives the badge pulse.
		this.pulsePhase = (this.pulsePhase + 1) % 15;
	}

	public final String getSelectedLabel() {
		return this.labels[this.selected];
	}
}
