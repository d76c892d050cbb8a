package app.screens;

import app.base.Screen;
import app.state.GameCanvas;
import items.Item;

/**
 * Map screen. Key -6 opens the tab bar, key -7 is ignored, and every other key goes to the first
 * party member.
 */
public final class MainMenuScreen extends Screen {
   private static final String[] quotes = new String[]{"粉红防护壁很炫,激活吧!", "打打怪锻炼身体也不错,不激活了!"};

   public MainMenuScreen(int submenuId) {
      super(submenuId);
   }

   public final void kill() {
   }

   public final void handleKey(int pressedKey, int heldKey) {
      int var7;
      // While a scene is current, all keys are swallowed.
      if(GameCanvas.currentScene != null) {
         return;
      }

      switch(pressedKey) {
      case -7:
         return;
      case -6:
         int var6;
         // Tab bar width is one icon per tab plus 8 pixels, capped at the screen width, and the
         // bar is then centred horizontally.
         if((var6 = GameCanvas.iconImage.getWidth() * TabBar.tabNames.length + 8) > main.GameCanvas.screenWidth) {
            var6 = main.GameCanvas.screenWidth;
         }

         var7 = (main.GameCanvas.screenWidth - var6) / 2;
         TabBar var4;
         // Branches match the chosen tab by name against TabBar.tabNames, so reordering that array
         // changes which branch runs.
         if((var4 = new TabBar(var7, 0, var6, GameCanvas.iconImage.getHeight())).run() == 1) {
            String var8 = var4.getSelectedName();
            int var16;
            if(var8.equals(TabBar.tabNames[5])) {
               var7 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               var16 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar var12;
               (var12 = new app.dialog.TabBar(var7, var16, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight)).addItem(new SystemMenu());
               var12.run();
               return;
            }

            if(var8.equals(TabBar.tabNames[3])) {
               var7 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               var16 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar var17 = new app.dialog.TabBar(var7, var16, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               // Pushes one page per party member so the host can page between heroes.
               for(int var18 = 0; var18 < GameCanvas.mapMonsters.length; ++var18) {
                  var17.addItem(new StatsPanel(GameCanvas.mapMonsters[var18]));
               }

               var17.run();
               return;
            }

            if(var8.equals(TabBar.tabNames[1])) {
               var7 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               var16 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar var18 = new app.dialog.TabBar(var7, var16, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               // Pushes one list per entry of Item.slotIndexes, titled from Item.CATEGORY_NAMES at the
               // same index.
               for(int var5 = 0; var5 < Item.slotIndexes.length; ++var5) {
                  var18.addItem(new ItemScreen(Item.CATEGORY_NAMES[var5], Item.slotIndexes[var5]));
               }

               var18.run();
               return;
            }

            if(var8.equals(TabBar.tabNames[0])) {
               var7 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               var16 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar var19 = new app.dialog.TabBar(var7, var16, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               for(int var14 = 0; var14 < GameCanvas.mapMonsters.length; ++var14) {
                  var19.addItem(new EquipmentScreen(GameCanvas.mapMonsters[var14]));
               }

               var19.run();
               return;
            }

            if(var8.equals(TabBar.tabNames[2])) {
               var7 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               var16 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar var20 = new app.dialog.TabBar(var7, var16, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);

               for(int var13 = 0; var13 < GameCanvas.mapMonsters.length; ++var13) {
                  var20.addItem(new EquipmentMenu(GameCanvas.mapMonsters[var13]));
               }

               var20.run();
               return;
            }

            if(var8.equals(TabBar.tabNames[6])) {
               // Promotes the pending scene to current, after which the guard at the top swallows
               // keys. Without a pending scene this tab does nothing.
               if(GameCanvas.nextScene != null) {
                  GameCanvas.nextScene.kill();
                  GameCanvas.currentScene = GameCanvas.nextScene;
                  return;
               }
            } else if(var8.equals(TabBar.tabNames[4])) {
               // Unlike the other tabs, this dialog covers the whole screen rather than the
               // centred logical area.
               app.dialog.TabBar var3 = new app.dialog.TabBar(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
               var3.addItem(new TeamScreen());
               var3.run();
            }
         }
         break;
      default:
         // Requires mapMonsters to have at least one entry.
         GameCanvas.mapMonsters[0].handleInput(pressedKey, heldKey);
         break;
      }

   }

   /**
    * Re-arms every visible widget of type 2 as focused and enabled, with selection cleared. Null
    * and hidden entries are skipped.
    */
   public final void resetSelections() {
      if(this.entries == null) {
         return;
      }

      for(int var1 = 0; var1 < this.entries.length; ++var1) {
         if(this.entries[var1] != null && this.entries[var1].visible && this.entries[var1].kind == 2) {
            this.entries[var1].active = true;
            this.entries[var1].triggered = false;
            this.entries[var1].changed = true;
         }
      }

   }
}
