package app.screen;

import app.dialog.Entity;
import app.screens.MainMenuScreen;
import app.state.GameCanvas;
import app.util.Util;
import game.task.Cursor;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏初始化场景，用于准备所有游戏所需。
 * 该场景用于进行当前轮游戏所必要的准备，包括数据恢复与游戏引擎初始化。
 * <p>
 * 注意该场景不允许包含其他子场景。
 * </p>
 * 
 * @see Scene
 */
public final class GameStartScreen extends Scene {

	/**
	 * 初始化 GameStartScreen 类的新实例，设置场景类型为游戏初始化场景。
	 */
	public GameStartScreen() {
		super((byte) 2);
	}

	/**
	 * 重置游戏信息。
	 * 
	 * @see Scene#clearPages()
	 */
	public final void clearPages() {
		super.clearPages();
		// mapId -1 and a 0×0 start tile are the reset values. The mapId is later passed to the
		// MainMenuScreen constructor.
		GameCanvas.mapId = -1;
		GameCanvas.startTileX = 0;
		GameCanvas.startTileY = 0;
	}

	/** 运行至保存的游戏点：先执行完游标 -2 的全部步骤，再将游标 -1 设为当前剧情。 */
	private static void loadSavedGame() {
		// Cursor -2 is run to completion right away, if it exists. Cursor -1 then becomes the
		// current scene, which GameScreen.onKey advances one step per key.
		Cursor cursor = GameCanvas.mapScreen.getCursor((short) -2);
		if (cursor != null)
			while (!cursor.isDone())
				cursor.execute();
		GameCanvas.currentScene = GameCanvas.mapScreen.getCursor((short) -1);
	}

	/**
	 * 绘制场景。
	 * <p>
	 * 首先清空背景，随后进行加载的动画矩形绘制。
	 * 
	 * @see app.screen.Scene#progress
	 */
	public final void paint(Graphics g) {
		super.fillBackground(g);
		Scene.drawProgressBar(g, progress);
	}

	/**
	 * 保存当前状态，释放游戏引擎和当前剧情以提供内存空间。
	 */
	public final void load() {
		// State is stored while the engine and the current scene are still set, and only then are
		// they dropped.
		GameCanvas.storeCurrentState();

		GameCanvas.mapScreen = null;
		GameCanvas.currentScene = null;
		GameCanvas.clearEffects();
		GameCanvas.inBattle = false;

		System.gc();
		Util.sleep(100);
	}

	/**
	 * 处理按键事件。
	 * <p>
	 * 创建并初始化游戏引擎，设置角色位置，绑定游戏场景，
	 * 有缓存数据时予以恢复，过程中更新加载进度条。
	 * </p>
	 */
	public final void onKey(int pressedKey, int heldKey) {
		GameCanvas.reset();
		super.setProgress(30);
		main.GameCanvas.instance.requestRepaint();
		GameCanvas.now();
		GameCanvas.mapScreen = new MainMenuScreen(GameCanvas.mapId);
		for (int i = 0; i < GameCanvas.party.length; i++)
			GameCanvas.party[i].load();
		// Progress goes 30, 40, 50, 60, then jumps to 80, 90 and 100.
		super.addProgress(10);
		main.GameCanvas.instance.requestRepaint();
		for (int i = 0; i < GameCanvas.party.length; i++) {
			// Grid coordinates are shifted left by 4, that is multiplied by 16: grid (3,5) gives
			// (48,80).
			GameCanvas.party[i].x = GameCanvas.startTileX << 4;
			GameCanvas.party[i].y = GameCanvas.startTileY << 4;
		}
		GameCanvas.cameraMode = 1;
		// The first party member becomes both the camera's actor and the engine's selection.
		GameCanvas.cameraActorId = GameCanvas.party[0].id;
		GameCanvas.mapScreen.setPlayer(GameCanvas.party[0]);
		super.addProgress(10);
		main.GameCanvas.instance.requestRepaint();
		GameScreen screen = new GameScreen();
		setNext(screen);
		GameCanvas.mapScreen.setOwner(screen);
		super.addProgress(10);
		main.GameCanvas.instance.requestRepaint();
		// Cached data is keyed by the engine's id and is loaded before init() and start().
		byte data[] = (byte[]) GameCanvas.saveCache.get(new Integer(GameCanvas.mapScreen.id));
		if (data != null)
			GameCanvas.mapScreen.loadData(data);
		GameCanvas.mapScreen.init();
		GameCanvas.mapScreen.start();
		super.setProgress(80);
		main.GameCanvas.instance.requestRepaint();
		// This runs after start(), because it reads cursors from the started engine.
		loadSavedGame();
		super.setProgress(90);
		main.GameCanvas.instance.requestRepaint();
		GameCanvas.mapScreen.rearmBattleSpots();
		super.setProgress(100);
		main.GameCanvas.instance.requestRepaint();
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
