/*
 * Shows one hero's equipment slots as a list, keeps a parallel array of item descriptions, and
 * scrolls the selected slot's description in a footer marquee. Keys 2 and 8 move the selection and
 * refresh the footer; key 5 opens an action popup to equip into or clear the selected slot.
 * Equipping opens a centred host holding an ItemDetailPanel filtered by the slot's requirement
 * and, on a confirmed pick, writes the choice to the hero and to the list row. layout must run
 * before handleKey, refreshDetail or update, since all three use the list and footer it creates.
 */
package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import items.Equipment;
import items.Item;
import javax.microedition.lcdui.Canvas;

public final class EquipmentMenu extends Widget {
   private Hero owner = null;
   private String[] detailTexts = null;
   private ListModel slotList = null;
   private Marquee footerPanel = null;
   private static String[] actionLabels = new String[]{"装备", "卸下", "返回"};

   public EquipmentMenu(Hero owner) {
      super(owner.name);
      this.owner = owner;
   }

   protected final void layout() {
      this.slotList = new ListModel();
      this.slotList.x = 0;
      this.slotList.y = 0;
      this.slotList.width = this.width;
      // Leaves room below the list for the footer strip plus a 4-pixel divider.
      this.slotList.height = this.height - Marquee.stripHeight - 4;
      Equipment[] equipped = this.owner.getEquippedItems();
      // Index i of detailTexts describes list row i, which is slot i; every slot change must
      // update both.
      this.detailTexts = new String[equipped.length];

      for(int slot = 0; slot < equipped.length; ++slot) {
         String itemName = equipped[slot] == null?"无":equipped[slot].name;
         this.slotList.addRow(Hero.slotNames[slot], itemName);
         this.detailTexts[slot] = equipped[slot] == null?"":equipped[slot].getDescription();
      }

      this.add(this.slotList);
      int top = this.slotList.height;
      this.addDivider(top);
      top += 4;
      this.footerPanel = new Marquee();
      this.footerPanel.x = 0;
      this.footerPanel.y = top;
      this.footerPanel.width = this.width;
      this.footerPanel.height = Marquee.stripHeight;
      // Called only after footerPanel exists, because refreshDetail writes into it.
      this.refreshDetail();
      this.add(this.footerPanel);
   }

   public final void handleKey(int pressedKey, int heldKey) {
      switch(pressedKey) {
      case Canvas.KEY_NUM2:
         this.slotList.moveUp();
         this.refreshDetail();
         return;
      case Canvas.KEY_NUM5:
         PopupBox menu;
         // A run result of 1 means an entry was confirmed; anything else leaves the slots
         // untouched.
         if((menu = PopupBox.createList(actionLabels, (byte)0, (byte)1, true)).run() == 1) {
            String action;
            if((action = menu.getSelectedText()) == null) {
               return;
            }

            int itemId;
            int slot;
            if(action.equals(actionLabels[0])) {
               slot = this.slotList.getSelectedIndex();
               // Centres the logical-size host on the screen; for example, a screen 240 wide with
               // a logical width of 176 gives x = 32.
               int x = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
               int y = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
               app.dialog.TabBar frame = new app.dialog.TabBar(x, y, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);
               Equipment equipped = this.owner.getEquipped(slot);
               ItemDetailPanel detailPanel = new ItemDetailPanel(equipped, Hero.slotRequirements[slot]);
               frame.addItem(detailPanel);
               if(frame.run() == 1) {
                  Item chosen;
                  itemId = detailPanel.getSelectedId();
                  // The hero and the row change only when the picked id resolves to an item.
                  if((chosen = GameCanvas.getEquipmentAt(itemId)) != null) {
                     this.owner.equipItem(itemId, slot);
                     this.slotList.setRow(slot, Hero.slotNames[slot], chosen.name);
                     this.detailTexts[slot] = chosen == null?"":chosen.getDescription();
                     this.refreshDetail();
                  }
               }

               return;
            }

            if(action.equals(actionLabels[1])) {
               slot = this.slotList.getSelectedIndex();
               this.owner.unequipSlot(slot);
               // refreshDetail shows a null text as an empty footer.
               this.detailTexts[slot] = null;
               this.slotList.setRow(slot, Hero.slotNames[slot], "无");
               this.refreshDetail();
            }
         }
         break;
      case Canvas.KEY_NUM8:
         this.slotList.moveDown();
         this.refreshDetail();
      }

   }

   private void refreshDetail() {
      int selected;
      if((selected = this.slotList.getSelectedIndex()) >= 0 && selected < this.detailTexts.length) {
         this.footerPanel.setText(this.detailTexts[selected] == null?"":this.detailTexts[selected]);
         this.footerPanel.rewind();
      }

   }

   public final void update() {
      this.footerPanel.advance();
   }
}
