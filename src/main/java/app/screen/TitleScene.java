package app.screen;

import javax.microedition.lcdui.Graphics;

import app.dialog.Entity;
import app.dialog.InfoPage;
import app.dialog.PopupBox;
import app.dialog.TabBar;
import app.dialog.Widget;
import app.screens.SettingsScreen;
import app.state.GameCanvas;
import app.state.GameState;

/**
 * The title screen: new game, load, settings, help and exit. Reached after loading, after game
 * over and when the player goes back to the main menu.
 */
public final class TitleScene extends Scene {
    private static final String[] labels = {"新游戏", "读取进度", "设置", "帮助", "退出"};
    private static final String help = "方向键或2/4/6/8行走、移动选项，5键确认、对话、调查。"
            + "左软键打开菜单，右软键返回。战斗中用方向键转动指令环，5键选择指令。";

    public TitleScene() {
        super((byte) 1);
    }

    /** Releases a map left running by the game that was quit. */
    public void load() {
        if (GameCanvas.engine != null) {
            GameCanvas.engine.suspend();
            GameCanvas.engine.unloadMap();
            GameCanvas.engine = null;
        }
    }

    public void paint(Graphics g) {
        fillBackground(g);
        paintPages(g);
    }

    /** Shows the title menu and carries out the choice. */
    public void onKey(int key, int held) {
        PopupBox menu = PopupBox.createList(labels, (byte) 0, (byte) 4, false);
        menu.run();
        switch (menu.getSelectedIndex()) {
            case 0:
                GameCanvas.loadMonsters();
                setParent(new GameStartScreen());
                break;
            case 1:
                GameState[] saves = GameCanvas.loadSaveData();
                if (saves == null || saves.length < 1 || saves[0] == null) {
                    PopupBox.createTimedMessage("无存档!", 3000L).run();
                    return;
                }
                setParent(new GameStartScreen());
                saves[0].applyToGame();
                break;
            case 2:
                showPage(new SettingsScreen());
                break;
            case 3:
                showPage(new InfoPage(labels[3], help));
                break;
            default:
                main.GameCanvas.instance.stop();
        }
    }

    private static void showPage(Widget page) {
        int w = main.GameCanvas.logicalWidth;
        int h = main.GameCanvas.logicalHeight;
        TabBar host = new TabBar((main.GameCanvas.screenWidth - w) / 2, (main.GameCanvas.screenHeight - h) / 2, w, h);
        host.addItem(page);
        host.run();
    }

    public void onPageHide(Entity page) {
    }

    public void onPageShow(Entity page) {
    }
}
