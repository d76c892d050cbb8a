/*
 * Entry point of the application. The first startApp hands start-up to app.state.GameCanvas, and
 * later calls go to resumeGame, which is empty. initialize records the display and the instance,
 * builds the canvas and makes it current. pauseApp forwards to the canvas's hideNotify.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 应用程序入口类
 * 控制应用的启动、暂停和销毁
 */
public class MainMIDlet extends MIDlet {
    /** 系统显示对象 */
    private static Display display = null;
    /** 单例实例 */
    public static MainMIDlet instance = null;
    /** 启动计数 */
    public static int startCount = 0;

    /**
     * 销毁应用
     * @param unconditional 是否无条件销毁
     */
    protected void destroyApp(boolean unconditional) {
        // Nothing to do
    }

    /**
     * 暂停应用
     */
    protected void pauseApp() {
        // Needs initialize to have created the canvas first, or instance is still null here.
        GameCanvas.instance.hideNotify();
    }

    /**
     * 启动应用
     */
    protected void startApp() {
        // startCount tells the first launch apart from a restart after pauseApp.
        if (startCount == 0) {
            // 首次启动交给启动器处理
            new app.state.GameCanvas(this).start();
            startCount++;
        } else {
            resumeGame();
        }
    }

    /**
     * 初始化应用
     */
    public void initialize() {
        // 获取系统显示
        display = Display.getDisplay(this);
        // Set before the canvas exists, because the loop ends by calling notifyDestroyed through
        // instance.
        instance = this;
        
        // 创建游戏画布
        GameCanvas.instance = new GameCanvas();
        
        // 读取应用版本信息（结果未使用）
        getAppProperty("MIDlet-Version");
        
        // 设置当前显示
        display.setCurrent(GameCanvas.instance);
    }

    /**
     * 恢复游戏
     */
    public void resumeGame() {
    }

    /**
     * 初始化应用
     */
    public void initApp() {
        initialize();
    }

    /**
     * 恢复应用
     */
    public void resumeApp() {
        resumeGame();
    }
}
