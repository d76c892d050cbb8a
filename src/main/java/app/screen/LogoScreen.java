package app.screen;

import app.dialog.Entity;
import app.state.GameCanvas;
import app.util.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <code>LogoScreen</code> 类代表了一个简单的 Logo 显示场景。
 * <p>
 * 本身继承自 {@link Scene} 类，通过依次显示资源文件中的 logo 图片实现动画效果。
 * <p>
 * 注意该场景不允许包含其他子场景。
 * </p>
 * 
 * @see Scene
 */
public final class LogoScreen extends Scene {

	/**
	 * 指定当前正在显示的资源文件中的图片索引。
	 * <p>
	 * 当 {@code logoIndex = -1} 时表示图片未初始化并加载到内存中
	 * </p>
	 */
	private int logoIndex = -1;

	/**
	 * 代表当前正在显示的资源文件中的图片
	 */
	private Image currentLogo = null;

	/**
	 * 上次 Logo 切换显示的时间
	 */
	private long lastChangeTime = 0;

	/**
	 * 将要依次展示的 Logo 图片编号，对应资源文件 {@code "/logo<编号>.png"}。
	 */
	private static byte[] logoIds = { 2, 3, 4 };

	/**
	 * 每个 Logo 图片显示的持续时间（单位为毫秒）
	 */
	private int duration = 2000;

	/**
	 * 初始化 LogoScreen 类的新实例，设置场景类型为 LOGO 场景。
	 */
	public LogoScreen() {
		super((byte) 6);
	}

	/**
	 * 执行绘制操作：以白色填充屏幕，并在屏幕中央绘制当前 Logo。
	 */
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
		if (currentLogo != null) {
			// The image is centred on the screen's half width and half height.
			g.drawImage(currentLogo, main.GameCanvas.halfWidth, main.GameCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * 空实现。
	 */
	public final void load() {

	}

	/**
	 * 处理按键事件。
	 * <p>该事件用于加载并轮播 Logo 图片
	 * 
	 */
	public final void onKey(int pressedKey, int heldKey) {
		// The first logo is loaded on the first key event, not in the constructor. Its timer
		// starts after the 100 ms pause.
		if (logoIndex < 0) {
			// 当 logoIndex = -1 时，表示图片未加载进内存
			logoIndex = 0;
			// 加载第一张 Logo 图片到内存中
			currentLogo = Util.loadImage("/logo" + logoIds[logoIndex] + ".png");
			// 暂停0.1秒
			Util.sleep(100);
			// 轮播Logo切换时间
			lastChangeTime = GameCanvas.now();
		}
		// Each logo stays up for more than 2000 ms. The three ids give about 6 s in all before the
		// next scene.
		if ((GameCanvas.now() - lastChangeTime > duration)) {
			// 当当前已经显示时间超过设定的持续时间后，切换到下一张Logo
			logoIndex++;
			// Returning here keeps logoIds from being read past its last index.
			if (logoIndex >= logoIds.length) {
				// 全部显示完毕后切换到资源加载场景
				setNext(new ResourceLoadScreen());
				return;
			}
			// 加载下一张 Logo 图片到内存中
			currentLogo = Util.loadImage("/logo" + logoIds[logoIndex] + ".png");
			// 轮播Logo切换时间
			lastChangeTime = GameCanvas.now();
		}
	}

	/**
	 * 处理页面隐藏事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面隐藏消息时被调用。
	 * <p>
	 * 我们的实现中没有子场景，因此我们不需要做任何事情。
	 * </p>
	 * 
	 */
	public final void onPageChosen(Entity page) {

	}

	/**
	 * 处理页面显示事件。
	 * <p>
	 * 这个方法在当前场景中接收到页面显示消息时被调用。
	 * <p>
	 * 我们的实现中没有子场景，因此我们不需要做任何事情。
	 * </p>
	 * 
	 */
	public final void onPageClosed(Entity page) {

	}

}
