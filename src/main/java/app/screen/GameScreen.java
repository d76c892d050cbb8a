package app.screen;

import app.dialog.Drawable;
import app.dialog.Entity;
import app.state.GameCanvas;
import app.util.Util;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景。
 * <p>
 * 该类作为 {@link Scene} 的一个子类，代表了游戏的主要场景。
 * 同时该类实现了 {@link Drawable} 接口。
 * </p>
 * 
 * @see Scene
 * @see Drawable
 */
public final class GameScreen extends Scene implements Drawable {

	/**
	 * 初始化 GameScreen 类的新实例，设置场景类型为游戏场景。
	 */
	public GameScreen() {
		super((byte) 3);
	}

	/**
	 * 绘制该场景。
	 * <p>
	 * 首先清空背景，随后调用父类 {@link Scene} 类中的绘制方法。
	 * </p>
	 */
	public final void paint(Graphics g) {
		super.fillBackground(g);
		super.paintPages(g);
	}

	/**
	 * 回收内存并短暂等待，然后将当前游戏引擎交给 {@link Scene#pushPage}。
	 */
	public final void load() {
		// Memory is collected and the thread pauses 100 ms before the engine is handed to
		// pushPage.
		System.gc();
		Util.sleep(100);
		Scene.pushPage(GameCanvas.mapScreen);
	}

	/**
	 * 清除该场景中的所有页面。
	 * 
	 * @see Scene#clearPages()
	 */
	public final void clearPages() {
		super.clearPages();
	}

	/**
	 * 处理场景中的按键事件。
	 * <p>
	 * 首先更新所有页面，然后调用通过 {@link Scene#getPages()} 获得的栈的栈顶对象的
	 * {@link Entity#handleKey(int, int)} 方法处理按键。
	 * 最后推进当前剧情，剧情结束后将其清除。
	 * </p>
	 */
	public final void onKey(int pressedKey, int heldKey) {
		super.updateAll();
		// Pages are updated first, then only the top page of the stack receives the key.
		Entity top = (Entity) Scene.getPages().peek();
		top.handleKey(pressedKey, heldKey);
		if (GameCanvas.currentScene != null) {
			GameCanvas.currentScene.execute();
			// execute() itself may set currentScene to null, so it is checked again. Either way of
			// ending clears the effects along with the scene.
			if (GameCanvas.currentScene == null
					|| (GameCanvas.currentScene != null && GameCanvas.currentScene.isDone())) {
				GameCanvas.currentScene = null;
				GameCanvas.clearEffects();
			}
		}
	}

	/**
	 * 处理页面隐藏事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面隐藏消息时被调用，并调用 {@link Entity#kill()} 方法。
	 * </p>
	 * 
	 * @param page 要销毁的页面
	 * 
	 */
	public final void onPageChosen(Entity page) {
		page.kill();
	}

	/**
	 * 处理页面显示事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面显示消息时被调用。
	 * 这里调用 {@link Scene#removePage(Entity)} 方法将该页面从场景中移除。
	 * </p>
	 * 
	 * @param page 要显示的页面
	 * 
	 */
	public final void onPageClosed(Entity page) {
		Scene.removePage(page);
	}
}
