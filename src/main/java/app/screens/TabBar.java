/*
 * Draws and drives a horizontal bar of seven menu tabs, with a caption under the selected one and
 * the player's gold at the bottom of the screen. The constructor sizes the bar to the tab image
 * plus the border and works out the spacing between tabs. paint picks an overlapping layout or a
 * side-by-side one based on that spacing. handleAction moves the selection with wraparound and
 * closes the bar with result 1.
 */
package app.screens;

import app.dialog.Panel;
import app.util.Util;
import app.state.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TabBar extends Panel {
	public static final String[] tabNames = {"魔法", 
		"物品", 
		"装备", 
		"人物", 
		"队伍", 
		"系统", 
	"任务"};

	private int selected = 0;
	//标签间距离
	private int tabSpacing=0;

	public static final int[] borderColors = {15165513, 11688241, 11688241, 9588245};

	public TabBar(int x, int y, int width, int height) {
		super(x, 0, width, height);
		// Height is set by the tab image plus two border thicknesses (4 colours on each side, so 8
		// px); the height passed in is replaced.
		targetHeight = startHeight = height = GameCanvas.tabImage.getHeight() + (borderColors.length << 1);
		// It opens sliding in from the right, toward the x it was given.
		this.x = this.width - height;
		// Spreads the width left over after one selected-tab image and the border across the six
		// gaps between seven tabs.
		tabSpacing=(width-GameCanvas.selectedTabImage.getWidth()-(borderColors.length<<1))/(tabNames.length-1);
	}

	public final void paint(Graphics g, int x, int y) {
		//clip
		int[] clip = Util.getClip(g);
		g.clipRect(x, y, width, height);

		g.setColor(0x8a3f13);
		g.fillRect(x, y, width - 1, height - 1);
		Util.drawBorder(g, borderColors, x, y, width, height);
		x += borderColors.length;
		y += borderColors.length;
		int w = width - (borderColors.length << 1);
		// Narrower spacing than a tab image means the tabs overlap. They are anchored by their
		// right edges from the right end and drawn from last to first, and the selected tab is
		// drawn last so it sits on top.
		if(tabSpacing<GameCanvas.selectedTabImage.getWidth()){
			int sel=selected;
			for(int i=tabNames.length-1; i>=0; i--){
				if(sel!=i){
					int tabX=x+w-(tabNames.length-1-i)*tabSpacing;
					g.drawImage(GameCanvas.tabImage, tabX, y, Graphics.TOP|Graphics. RIGHT);
					// Each tab icon is shifted left by half of GameCanvas.tabWidth.
					g.drawImage(GameCanvas.tabIcons[i], tabX-GameCanvas.tabWidth/2, y+GameCanvas.tabImage.getHeight()/2, Graphics.VCENTER|Graphics. HCENTER);
				}
			}
			int tabX=x+w-(tabNames.length-1-sel)*tabSpacing;
			g.drawImage(GameCanvas.selectedTabImage, tabX, y, Graphics.TOP|Graphics. RIGHT);
			g.drawImage(GameCanvas.tabIcons[sel], tabX-GameCanvas.tabWidth/2, y+GameCanvas.tabImage.getHeight()/2, Graphics.VCENTER|Graphics. HCENTER);
		}else{
			// Spacing is wide enough here, so tabs sit side by side one tab spacing apart.
			for (int i = 0; i < tabNames.length; ++i) {
				int tabX=x + i * tabSpacing;
				if (selected == i) {
					g.drawImage(GameCanvas.selectedTabImage, tabX, y, Graphics.TOP|Graphics. LEFT);
				} else {
					g.drawImage(GameCanvas.tabImage, tabX, y, Graphics.TOP|Graphics. LEFT);
				}
				g.drawImage(GameCanvas.tabIcons[i], tabX+GameCanvas.tabWidth/2, y+GameCanvas.tabImage.getHeight()/2, Graphics.VCENTER|Graphics. HCENTER);
			}
		}
		Util.setClip(g, clip);

		// Reduces to x + selected*tabSpacing, so the caption sits at the selected tab's
		// left-layout position, just below the bar.
		x =borderColors.length + x - borderColors.length+selected*tabSpacing;
		y += height - borderColors.length;
		g.drawImage(GameCanvas.tabCaptions[selected],  x, y, Graphics.TOP|Graphics. LEFT);

		g.drawImage(GameCanvas.moneyImage, 0, main.GameCanvas.screenHeight,
				Graphics.BOTTOM | Graphics.LEFT);
		Util.drawNumber(g, GameCanvas.greenDigitImage, GameCanvas.gold, GameCanvas.moneyImage.getWidth() + 4, main.GameCanvas.screenHeight - GameCanvas.moneyImage.getHeight() / 2 - GameCanvas.greenDigitImage.getHeight() / 2);
	}

	public final void handleAction(int pressedKey, int heldKey) {
		if (phase != 2) {
			return;
		}
		switch (pressedKey) {
			case Canvas.KEY_NUM4:
				selected = (selected - 1 + tabNames.length) % tabNames.length;
				break;
			case Canvas.KEY_NUM6:
				selected = (selected + 1) % tabNames.length;
				break;
			case Canvas.KEY_NUM5:
			// Key code -6 closes the bar the same way as 5.
			case -6:
				setResult(1);
				kill();
				break;
		}
	}

	protected final void step() {
	}

	public final String getSelectedName() {
		return tabNames[selected];
	}

	public final void kill() {
		super.kill();
		// Sets the slide target back to the same offset the constructor starts from.
		targetX = width - startHeight;
	}
}
