package app.screen;

import app.dialog.Entity;
import app.state.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 剧情场景。
 * <p>
 * 以打字机效果逐字显示一段剧情文字：从此再也没人见过约克的身影...
 * <p>
 * 注意该场景不允许包含其他子场景。
 * </p>
 * 
 * @see Scene
 */
public final class TypewriterScreen extends Scene {
	/**
	 * 记录当前已经显示的字符串长度。
	 * <p>
	 * 该变量的值会随着时间的推移而增加，直到等于内容字符串的长度。
	 */
	private int shown = 0;

	/**
	 * 记录上一次显示内容的时间。
	 */
	private long lastStepTime = 0;
	/**
	 * 展示的内容字符串。
	 */
	private String text = null;

	/**
	 * 初始化 TypewriterScreen 类的新实例，设置场景类型为剧情场景。
	 */
	public TypewriterScreen() {
		super((byte) 7);
		text = "从此再也没人见过约克的身影...";
	}

	/**
	 * 绘制字符串。
	 */
	public final void paint(Graphics g) {
		fillBackground(g);
		g.setColor(0xffffff);
		// Only the first shown characters are drawn, so shown must stay within 0..text.length().
		g.drawString(text.substring(0, shown), 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 释放正在运行的游戏引擎实例，然后停止背景音乐。
	 */
	public final void load() {
		// After the engine is released it is set to null, so a repeated load skips this block.
		if (GameCanvas.mapScreen != null) {
			GameCanvas.mapScreen.suspend();
			GameCanvas.mapScreen.unloadMap();
			GameCanvas.mapScreen = null;
		}
		GameCanvas.stopMusic();
	}

	/**
	 * 处理按键事件。
	 * <p>
	 * 通过 {@link TypewriterScreen#shown} 记录显示字符数量，
	 * {@link GameCanvas#now()} 记录显示的时间。
	 * 达到一定时间后更新显示的字符数量，以达到显示效果。
	 * <p>
	 * 文字全部显示后，按下 5 键或软键切换到下一场景。
	 * 
	 */
	public final void onKey(int pressedKey, int heldKey) {
		// 打字机效果
		if (shown < text.length()) {
			// At most one character is revealed per key event, and only after more than 200 ms.
			// The 16-character text takes at least 16 × 200 = 3.2 s. The return keeps that key
			// from also switching scenes.
			if ((lastStepTime) + 200 < GameCanvas.now()) {
				shown++;
				lastStepTime = GameCanvas.now();
				return;
			}
		}

		// -6 is the left soft key.
		if (pressedKey == Canvas.KEY_NUM5 || pressedKey == -6) {
			setNext(new TitleScene());
		}
	}

	/**
	 * 没有任何操作。
	 */
	public final void onPageChosen(Entity page) {

	}

	/**
	 * 没有任何操作。
	 */

	public final void onPageClosed(Entity page) {

	}

}
