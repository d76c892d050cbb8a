/*
 * Presents a six-row system list: save, load, three on/off toggles backed by GameCanvas.flags, and
 * return to title. Key 5 acts on the selected row index, so the row order in layout must match the
 * cases in handleKey and the indices passed to setRow. Save, load and return ask for confirmation
 * in a popup first. Load and return close the host with 1 after scheduling the next scene.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.screen.GameStartScreen;
import app.screen.TitleScene;
import app.state.GameCanvas;
import app.state.GameState;
import javax.microedition.lcdui.Canvas;

public final class SystemMenu extends Widget {
   private static String[] backLabels = new String[]{"返回", "返回主菜单"};
   private static String[] loadLabels = new String[]{"返回", "读取"};
   private static String[] saveLabels = new String[]{"返回", "保存"};
   private ListModel optionList = null;

   public SystemMenu() {
      super("菜单");
   }

   protected final void layout() {
      this.optionList = new ListModel();
      this.optionList.x = 0;
      this.optionList.y = 0;
      this.optionList.width = this.width;
      this.optionList.height = this.height;
      this.optionList.addRow("存档", "");
      this.optionList.addRow("读取", "");
      // Each toggle row's right column shows the current state of its flag.
      this.optionList.addRow("音乐状态", GameCanvas.flags[0]?"开":"关");
      this.optionList.addRow("简单战斗", GameCanvas.flags[1]?"开":"关");
      this.optionList.addRow("动态地图", GameCanvas.flags[2]?"开":"关");
      this.optionList.addRow("返回主菜单", "");
      this.add(this.optionList);
   }

   public final void handleKey(int pressedKey, int heldKey) {
      PopupBox popup;
      switch(pressedKey) {
      case Canvas.KEY_NUM2:
         this.optionList.moveUp();
         return;
      case Canvas.KEY_NUM5:
         switch(this.optionList.getSelectedIndex()) {
         case 0:
            // Passes the existing save data and index 0 to saveGame; a 3000 ms message reports
            // whether it returned true.
            if((popup = PopupBox.createList(saveLabels, (byte)0, (byte)4, true)).run() == 1 && popup.getSelectedText().equals(saveLabels[1])) {
               GameState[] saveStates = GameCanvas.loadSaveData();
               if(GameCanvas.saveGame(saveStates, 0)) {
                  PopupBox.createTimedMessage("保存成功!", 3000L).run();
               } else {
                  PopupBox.createTimedMessage("保存失败!", 3000L).run();
               }
            }
            return;
         case 1:
            if((popup = PopupBox.createList(loadLabels, (byte)0, (byte)4, true)).run() == 1 && popup.getSelectedText().equals(loadLabels[1])) {
               GameState[] loadedSaves;
               // Loading needs a non-null array whose slot 0 holds a state; otherwise a message is
               // shown and nothing changes.
               if((loadedSaves = GameCanvas.loadSaveData()) == null || loadedSaves.length < 1 || loadedSaves[0] == null) {
                  PopupBox.createTimedMessage("无存档!", 3000L).run();
                  return;
               }

               // Clears the cached map screen and queues GameStartScreen before applying the saved
               // state, then closes the host with 1.
               GameCanvas.mapScreen = null;
               main.GameCanvas.instance.scene.setNext(new GameStartScreen());
               loadedSaves[0].applyToGame();
               this.parent.confirm(1);
            }
            return;
         case 2:
            GameCanvas.flags[0] = !GameCanvas.flags[0];
            // Music starts only when the flag is now on and midiLoops is -1; every other case
            // stops the music.
            if(GameCanvas.flags[0] && GameCanvas.midiLoops == -1) {
               GameCanvas.playMidi(GameCanvas.currentMidi, -1);
            } else {
               GameCanvas.stopMusic();
            }

            this.optionList.setRow(2, "音乐状态", GameCanvas.flags[0]?"开":"关");
            return;
         case 3:
            GameCanvas.flags[1] = !GameCanvas.flags[1];
            this.optionList.setRow(3, "简单战斗", GameCanvas.flags[1]?"开":"关");
            return;
         case 4:
            GameCanvas.flags[2] = !GameCanvas.flags[2];
            this.optionList.setRow(4, "动态地图", GameCanvas.flags[2]?"开":"关");
            return;
         case 5:
            if((popup = PopupBox.createList(backLabels, (byte)0, (byte)2, true)).run() == 1 && popup.getSelectedText().equals(backLabels[1])) {
               this.parent.confirm(1);
               // Closes the host first, then queues the title scene.
               main.GameCanvas.instance.scene.setNext(new TitleScene());
            }
         // The return row falls through to here and returns whether or not the popup was
         // confirmed.
         default:
            return;
         }
      case Canvas.KEY_NUM8:
         this.optionList.moveDown();
         return;
      }

   }

   public final void update() {
   }
}
