package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import items.Equipment;
import items.Item;

/**
 * Per-hero slot list. Each row pairs a slot name with the equipped item's name, and the footer
 * shows that item's description.
 */
public final class EquipmentMenu extends Widget {
   private Hero owner = null;
   private String[] detailTexts = null;
   private ListModel statsPanel = null;
   private Marquee footerPanel = null;
   private static String[] actionLabels = new String[]{"装备", "卸下", "返回"};

   public EquipmentMenu(Hero var1) {
      super(var1.name);
      this.owner = var1;
   }

   protected final void layout() {
      this.statsPanel = new ListModel();
      this.statsPanel.x = 0;
      this.statsPanel.y = 0;
      this.statsPanel.width = this.width;
      this.statsPanel.height = this.height - Marquee.speed - 4;
      Equipment[] var1 = this.owner.getEquippedItems();
      // One entry per slot. Index i matches list row i and Hero.slotNames[i].
      this.detailTexts = new String[var1.length];

      for(int var2 = 0; var2 < var1.length; ++var2) {
         String var3 = var1[var2] == null?"无":var1[var2].name;
         this.statsPanel.addRow(Hero.slotNames[var2], var3);
         this.detailTexts[var2] = var1[var2] == null?"":var1[var2].getDescription();
      }

      this.add(this.statsPanel);
      int var5 = 0 + this.statsPanel.height;
      this.addDivider(var5);
      var5 += 4;
      this.footerPanel = new Marquee();
      this.footerPanel.x = 0;
      this.footerPanel.y = var5;
      this.footerPanel.width = this.width;
      this.footerPanel.height = Marquee.speed;
      this.refreshDetail();
      this.add(this.footerPanel);
   }

   public final void handleKey(int var1, int var2) {
      switch(var1) {
      case 50:
         this.statsPanel.moveUp();
         this.refreshDetail();
         return;
      case 53:
         PopupBox var3;
         // run() returns 1 only when a label was chosen; any other result means the popup was
         // dismissed.
         if((var3 = PopupBox.createList(actionLabels, (byte)0, (byte)1, true)).run() == 1) {
            String var9;
            if((var9 = var3.getSelectedText()) == null) {
               return;
            }

            int var4;
            int var7;
            if(var9.equals(actionLabels[0])) {
               var7 = this.statsPanel.getSelectedIndex();
               // Centres the logical-size dialog on the screen. For example, a 240-wide screen
               // with a 176 logical width gives x = 32.
               var4 = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               int var5 = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar menu = new app.dialog.TabBar(var4, var5, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);
               Equipment var10 = this.owner.getEquipped(var7);
               // The current item is passed so the picker can show differences. A null (empty
               // slot) makes it show the candidate's raw stats.
               ItemDetailPanel detailPanel = new ItemDetailPanel(var10, Hero.slotRequirements[var7]);
               menu.addItem(detailPanel);
               // Equipment changes only on a confirmed pick whose id resolves to an item, so -1
               // from an empty picker leaves the slot unchanged.
               if(menu.run() == 1) {
                  Item var11;
                  var4 = detailPanel.getSelectedAttr();
                  if((var11 = GameCanvas.getEquipmentAt(var4)) != null) {
                     this.owner.equipItem(var4, var7);
                     this.statsPanel.setRow(var7, Hero.slotNames[var7], var11.name);
                     this.detailTexts[var7] = var11 == null?"":var11.getDescription();
                     this.refreshDetail();
                  }
               }

               return;
            }

            if(var9.equals(actionLabels[1])) {
               var4 = this.statsPanel.getSelectedIndex();
               this.owner.unequipSlot(var4);
               // refreshDetail shows null as an empty footer.
               this.detailTexts[var4] = null;
               this.statsPanel.setRow(var4, Hero.slotNames[var4], "无");
               this.refreshDetail();
            }
         }
         break;
      case 56:
         this.statsPanel.moveDown();
         this.refreshDetail();
      }

   }

   private void refreshDetail() {
      int var1;
      // The lower bound covers the case where nothing is selected.
      if((var1 = this.statsPanel.getSelectedIndex()) >= 0 && var1 < this.detailTexts.length) {
         this.footerPanel.setText(this.detailTexts[var1] == null?"":this.detailTexts[var1]);
         this.footerPanel.rewind();
      }

   }

   public final void update() {
      this.footerPanel.advance();
   }
}
