/*
 * Shows three on/off toggles bound to app.state.GameCanvas.flags[0..2] and a fourth row that
 * leaves to the title scene. Key 5 flips the flag of the selected toggle and rewrites that row's
 * value text; row 0 also starts or stops music. Row 3 asks through a popup, and picking 返回主菜单
 * confirms the parent with 1 and queues a new TitleScene.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.PopupBox;
import app.dialog.Widget;
import main.GameCanvas;
import app.screen.TitleScene;
import javax.microedition.lcdui.Canvas;

public final class SettingsScreen extends Widget {

	private ListModel optionList = null;
	/**
	 * Filled in the static block; choosing entry 1, 返回主菜单, leaves to the title scene.
	 */
	private static String[] backLabels;

	public SettingsScreen() {
		super("设置");
	}

	protected final void layout() {
		this.optionList = new ListModel();
		this.optionList.x = 0;
		this.optionList.y = 0;
		this.optionList.width = this.width;
		this.optionList.height = this.height;
		// Row indexes 0–2 match flags indexes 0–2, which handleKey relies on; row 3 is the leave
		// row.
		this.optionList.addRow("音乐状态", app.state.GameCanvas.flags[0] ? "开" : "关");
		this.optionList.addRow("简单战斗", app.state.GameCanvas.flags[1] ? "开" : "关");
		this.optionList.addRow("动态地图", app.state.GameCanvas.flags[2] ? "开" : "关");
		this.optionList.addRow("返回主菜单", "");
		this.add(this.optionList);
	}

	public final void update() {
	}

	public final void handleKey(int pressedKey, int heldKey) {
		switch(pressedKey) {
			case Canvas.KEY_NUM2:
				this.optionList.moveUp();
				return;
			default:
				break;
			case Canvas.KEY_NUM5: {
				int selected = this.optionList.getSelectedIndex();
				switch(selected) {
					case 1:
						app.state.GameCanvas.flags[1] = !app.state.GameCanvas.flags[1];
						this.optionList.setRow(selected, "简单战斗",
								app.state.GameCanvas.flags[1] ? "开" : "关");
						return;
					case 2:
						app.state.GameCanvas.flags[2] = !app.state.GameCanvas.flags[2];
						this.optionList.setRow(selected, "动态地图",
								app.state.GameCanvas.flags[2] ? "开" : "关");
						return;
					case 3: {
						PopupBox box = PopupBox.createList(SettingsScreen.backLabels, (byte) 0, (byte) 2, true);
						if(box.run() == 1) {
							String choice = box.getSelectedText();
							if(choice.equals(SettingsScreen.backLabels[1])) {
								this.parent.confirm(1);
								GameCanvas.instance.scene
										.setNext(new TitleScene());
							}
						}

						return;
					}
					case 0:
						app.state.GameCanvas.flags[0] = !app.state.GameCanvas.flags[0];
						// Music restarts only when the flag was just turned on and midiLoops is
						// -1; every other case, including turning it on with another midiLoops
						// value, calls stopMusic.
						if(app.state.GameCanvas.flags[0]
								&& app.state.GameCanvas.midiLoops == -1)
							app.state.GameCanvas.playMidi(app.state.GameCanvas.currentMidi, -1);
						else
							app.state.GameCanvas.stopMusic();

						this.optionList.setRow(selected, "音乐状态",
								app.state.GameCanvas.flags[0] ? "开" : "关");
						return;
					default:
						return;
				}
			}
			case Canvas.KEY_NUM8:
				this.optionList.moveDown();
		}

	}

	static {
		backLabels = new String[] { "返回", "返回主菜单" };
	}
}
