/*
 * Routes field-screen input. While GameCanvas.currentScene is set, keys are ignored; key code -6
 * opens a tab bar, -7 is swallowed, and every other key goes to the first party member. A
 * confirmed tab choice is matched by name against TabBar.tabNames. It then opens a centred host
 * filled with the matching panels: one per party member for stats, equipment screens and equipment
 * menus, one per item category for items, a single system menu, or a full-screen team screen. One
 * other tab switches to the pending scene instead of opening a host.
 */
package app.screens;

import app.base.Screen;
import app.state.GameCanvas;
import items.Item;

public final class MainMenuScreen extends Screen {
   private static final String[] quotes = new String[]{"粉红防护壁很炫,激活吧!", "打打怪锻炼身体也不错,不激活了!"};

   public MainMenuScreen(int mapId) {
      super(mapId);
   }

   public final void kill() {
   }

   public final void handleKey(int pressedKey, int heldKey) {
      int left;
      // A running scene owns input, so the menu reacts only when none is active.
      if(GameCanvas.currentScene != null) {
         return;
      }

      switch(pressedKey) {
      // Key code -7 is consumed without action here.
      case -7:
         return;
      case -6:
         int barWidth;
         // Sizes the bar to one tab image per tab plus 8 pixels, clamped to the screen width, then
         // centres it; for example, 7 tabs 30 pixels wide give 218.
         if((barWidth = GameCanvas.tabImage.getWidth() * TabBar.tabNames.length + 8) > main.GameCanvas.screenWidth) {
            barWidth = main.GameCanvas.screenWidth;
         }

         left = (main.GameCanvas.screenWidth - barWidth) / 2;
         TabBar tabBar;
         // The tab bar sits at the top edge with the tab image's height; nothing happens unless
         // its run returns 1.
         if((tabBar = new TabBar(left, 0, barWidth, GameCanvas.tabImage.getHeight())).run() == 1) {
            String tabName = tabBar.getSelectedName();
            int top;
            // Tabs are matched by string equality against fixed positions of TabBar.tabNames, so
            // reordering that array changes which screen each entry opens.
            if(tabName.equals(TabBar.tabNames[5])) {
               // Centres the logical-size area; for example, a 240x320 screen with a 176x208
               // logical area gives left 32 and top 56.
               left = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               top = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar dialog;
               (dialog = new app.dialog.TabBar(left, top, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight)).addItem(new SystemMenu());
               dialog.run();
               return;
            }

            if(tabName.equals(TabBar.tabNames[3])) {
               left = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               top = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar dialog = new app.dialog.TabBar(left, top, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               // Adds one StatsPanel per party member, in party order, so each member gets its own
               // tab in the host.
               for(int i = 0; i < GameCanvas.party.length; ++i) {
                  dialog.addItem(new StatsPanel(GameCanvas.party[i]));
               }

               dialog.run();
               return;
            }

            if(tabName.equals(TabBar.tabNames[1])) {
               left = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               top = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar dialog = new app.dialog.TabBar(left, top, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               // Pushes one list per entry of Item.categoryIds, titled from Item.CATEGORY_NAMES at the
               // same index.
               for(int i = 0; i < Item.categoryIds.length; ++i) {
                  dialog.addItem(new ItemScreen(Item.CATEGORY_NAMES[i], Item.categoryIds[i]));
               }

               dialog.run();
               return;
            }

            if(tabName.equals(TabBar.tabNames[0])) {
               left = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               top = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar dialog = new app.dialog.TabBar(left, top, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               for(int i = 0; i < GameCanvas.party.length; ++i) {
                  dialog.addItem(new EquipmentScreen(GameCanvas.party[i]));
               }

               dialog.run();
               return;
            }

            if(tabName.equals(TabBar.tabNames[2])) {
               left = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               top = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar dialog = new app.dialog.TabBar(left, top, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               for(int i = 0; i < GameCanvas.party.length; ++i) {
                  dialog.addItem(new EquipmentMenu(GameCanvas.party[i]));
               }

               dialog.run();
               return;
            }

            if(tabName.equals(TabBar.tabNames[6])) {
               // Rewinds the pending scene before making it current; with no pending scene this
               // choice does nothing.
               if(GameCanvas.nextScene != null) {
                  GameCanvas.nextScene.rewind();
                  GameCanvas.currentScene = GameCanvas.nextScene;
                  return;
               }
            } else if(tabName.equals(TabBar.tabNames[4])) {
               // Unlike the other tabs, the team screen host covers the whole screen from the
               // origin.
               app.dialog.TabBar dialog = new app.dialog.TabBar(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
               dialog.addItem(new TeamScreen());
               dialog.run();
            }
         }
         break;
      default:
         // Requires party to have at least one entry.
         GameCanvas.party[0].handleInput(pressedKey, heldKey);
         break;
      }

   }

   /**
    * Re-arms every visible battle spot (entry kind 2): active, not triggered, marked changed. Null
    * and hidden entries are skipped.
    */
   public final void rearmBattleSpots() {
      if(this.entries == null) {
         return;
      }

      for(int i = 0; i < this.entries.length; ++i) {
         if(this.entries[i] != null && this.entries[i].visible && this.entries[i].kind == 2) {
            this.entries[i].active = true;
            this.entries[i].triggered = false;
            this.entries[i].changed = true;
         }
      }

   }
}
