package app.screen;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import app.dialog.Entity;
import app.dialog.InfoPage;
import app.dialog.PopupBox;
import app.dialog.TabBar;
import app.dialog.Widget;
import app.screens.SettingsScreen;
import app.state.GameCanvas;
import app.state.GameState;
import items.Item;

/**
 * The title screen: new game, load, settings, help and exit. Reached after loading, after game
 * over and when the player goes back to the main menu.
 */
public final class TitleScene extends Scene {
    private static final String[] labels = {"新游戏", "读取进度", "设置", "帮助", "退出"};
    private static final String help = "地图上:\n方向键或2/4/6/8: 转身、行走\n5: 与面前的人交谈、调查\n"
            + "左软键: 打开菜单\n\n菜单里:\n4/6: 切换标签或人物\n2/8: 移动选项\n5: 确认\n右软键: 返回\n"
            + "3/9: 翻动说明文字\n标签: 魔法 物品 装备 人物 队伍 系统 任务\n队伍里5键让同伴参战或休息\n"
            + "系统里可以存档、读取进度、开关音乐\n任务里可以重温当前的任务\n\n战斗中:\n方向键: 转动指令环\n5: 选择指令\n"
            + "选择目标时方向键切换, 5确认, 右软键取消\n\n商店里:\n4/6: 减少或增加数量\n5: 确认购买或卖出";

    public TitleScene() {
        super((byte) 1);
    }

    /** Releases a map left running by the game that was quit. */
    public void load() {
        if (GameCanvas.mapScreen != null) {
            GameCanvas.mapScreen.suspend();
            GameCanvas.mapScreen.unloadMap();
            GameCanvas.mapScreen = null;
        }
    }

    public void paint(Graphics g) {
        fillBackground(g);
        paintPages(g);
    }

    /** Shows the title menu and carries out the choice. */
    public void onKey(int pressedKey, int heldKey) {
        PopupBox menu = PopupBox.createList(labels, (byte) 0, (byte) 4, false);
        menu.run();
        switch (menu.getSelectedIndex()) {
            case 0:
                // A game played before leaves its bag, gold, variables and map states behind.
                GameCanvas.gold = 0;
                GameCanvas.bag = new Item[255];
                GameCanvas.bagCounts = new int[255];
                GameCanvas.variables = new byte[256];
                GameCanvas.saveCache = new Hashtable();
                GameCanvas.loadHeroes();
                setNext(new GameStartScreen());
                break;
            case 1:
                GameState[] saves = GameCanvas.loadSaveData();
                if (saves == null || saves.length < 1 || saves[0] == null) {
                    PopupBox.createTimedMessage("无存档!", 3000L).run();
                    return;
                }
                setNext(new GameStartScreen());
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

    public void onPageChosen(Entity page) {
    }

    public void onPageClosed(Entity page) {
    }
}
