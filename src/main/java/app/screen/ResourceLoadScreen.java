package app.screen;

import app.dialog.Drawable;
import app.dialog.Entity;
import app.dialog.PopupBox;
import game.npc.NpcEntry;
import app.screens.TabBar;
import app.state.GameCanvas;
import app.util.PakFile;
import app.util.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 资源导入场景，依次导入游戏数据与图片资源，并显示加载进度。
 * <p>
 * 如果在 J2ME MIDP 平台中，该场景将占满整个游戏。
 * </p>
 * 
 * @see Scene
 */
public final class ResourceLoadScreen extends Scene implements Drawable {

	private String[] soundLabels = { "音乐开", "音乐关" };

	/**
	 * 初始化 ResourceLoadScreen 类的新实例，设置场景类型为资源导入场景。
	 */
	public ResourceLoadScreen() {
		super((byte) 5);
	}

	/**
	 * 绘制资源加载背景和进度条。
	 * <p>
	 * 首先清空背景，随后进行判断：
	 * <em>如果属性 {@link #loading} == {@code true}，则显示加载进度条，否则绘制页面。</em>
	 * </p>
	 * 
	 */
	public final void paint(Graphics g) {
		fillBackground(g);
		if (loading)
			Scene.drawProgressBar(g, progress);
		else
			super.paintPages(g);
	}

	/**
	 * 空实现。
	 */
	public final void load() {

	}

	/**
	 * 导入资源。
	 * <p>
	 * 依次导入游戏数据、图片和 Npc 资源并更新进度条。
	 * 导入完成后询问是否开启音乐，然后切换到下一场景。
	 * </p>
	 * 
	 */
	public final void onKey(int pressedKey, int heldKey) {
		// All loading runs in this one key event. While loading is true, paint shows the progress
		// bar, and each requestRepaint shows the new percentage.
		loading = true;
		GameCanvas.loadMagicSpells();
		super.setProgress(30);
		main.GameCanvas.instance.requestRepaint();
		super.setProgress(40);
		main.GameCanvas.instance.requestRepaint();
		GameCanvas.loadItemIndex();
		super.setProgress(60);
		main.GameCanvas.instance.requestRepaint();
		GameCanvas.loadMonsterIndex();
		super.setProgress(80);
		main.GameCanvas.instance.requestRepaint();

		PakFile pakFile = PakFile.open("/cache.pak");
		pakFile.getImage("border.png");
		GameCanvas.digitImage = pakFile.getImage("num1.png");
		// digitWidth is a tenth of the image width: a 120 px wide image gives 12.
		GameCanvas.digitWidth = GameCanvas.digitImage.getWidth() / 10;
		GameCanvas.buttonImage = pakFile.getImage("num2.png");
		GameCanvas.buttonImage.getWidth();
		GameCanvas.selectedTabImage = pakFile.getImage("nm.png");
		GameCanvas.tabImage = pakFile.getImage("nl.png");
		GameCanvas.tabWidth = GameCanvas.tabImage.getWidth();
		GameCanvas.fontImage = pakFile.getImage("st.png");
		GameCanvas.slashImage = pakFile.getImage("slash.png");
		GameCanvas.moneyImage = pakFile.getImage("money.png");
		GameCanvas.greenDigitImage = pakFile.getImage("numg.png");
		GameCanvas.redDigitImage = pakFile.getImage("numr.png");
		GameCanvas.statusIcon = pakFile.getImage("o.png");
		GameCanvas.mapImage = pakFile.getImage("r.png");
		GameCanvas.minimapImage = pakFile.getImage("me.png");
		pakFile.getImage("ta.png");
		GameCanvas.hpImage = pakFile.getImage("hp.png");
		GameCanvas.mpImage = pakFile.getImage("mp.png");
		GameCanvas.apImage = pakFile.getImage("ap.png");
		GameCanvas.shadowImage = Util.loadImage("/bg.png");

		// There is one iconN.png and one optionN.png per tab name, with N counting from 0. Both
		// arrays share that length.
		GameCanvas.tabIcons = new Image[TabBar.tabNames.length];
		GameCanvas.tabCaptions = new Image[TabBar.tabNames.length];
		for (int i = 0; i < GameCanvas.tabIcons.length; i++) {
			GameCanvas.tabIcons[i] = pakFile.getImage("icon" + i + ".png");
			GameCanvas.tabCaptions[i] = pakFile.getImage("option" + i + ".png");
		}

		GameCanvas.pointerImage = pakFile.getImage("pointer.png");

		super.setProgress(90);
		main.GameCanvas.instance.requestRepaint();
		// Only frame 0 of the "r131" entry is kept.
		NpcEntry npcEntry = NpcEntry.load("r131");
		GameCanvas.npcImage = npcEntry.getFrame(0);
		// The array holds exactly the four entries loaded below.
		GameCanvas.entries = new NpcEntry[4];
		GameCanvas.entries[0] = NpcEntry.load("m_01");
		GameCanvas.entries[1] = NpcEntry.load("m_04");
		GameCanvas.entries[2] = NpcEntry.load("m_06");
		GameCanvas.entries[3] = NpcEntry.load("m_07");

		super.setProgress(95);
		main.GameCanvas.instance.requestRepaint();
		GameCanvas.digitImage.getHeight();
		GameCanvas.buttonImage.getHeight();
		super.setProgress(100);
		main.GameCanvas.instance.requestRepaint();
		// Clearing loading before the popup makes paint draw the pages instead of the progress
		// bar.
		loading = false;
		PopupBox popup = PopupBox.createList(soundLabels, (byte) 0, (byte) 4, false);
		popup.run();

		String choice = popup.getSelectedText();
		// If nothing is selected, flags[0] keeps its previous value. Any label other than the
		// first turns it off.
		if (choice != null) {
			if (choice.equals(soundLabels[0])) {
				GameCanvas.flags[0] = true;
			} else {
				GameCanvas.flags[0] = false;
			}
		}
		// The pushed page is removed again in onPageClosed.
		setNext(new TitleScene());
	}

	/**
	 * 处理页面隐藏事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面隐藏消息时被调用。
	 * <p>
	 * 我们的实现中不需要做任何事情。
	 * </p>
	 * 
	 */

	public final void onPageChosen(Entity page) {
	}

	/**
	 * 处理页面显示事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面显示消息时被调用。
	 * 这里调用 {@link Scene#removePage(Entity)} 方法将该页面从场景中移除。
	 * </p>
	 * 
	 */
	public final void onPageClosed(Entity page) {
		Scene.removePage(page);
	}
}
