package app.screens;

import app.dialog.DualList;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import app.util.Util;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One hero's page. The top area holds the portrait, three icon rows and a gem strip; the attribute
 * list sits below the divider.
 */
public final class StatsPanel extends Widget {
   private Hero item = null;
   private Image portrait = null;
   private int panelHeight = 0;
   private int rowGap = 0;
   private int agilityValue = 0;
   private int intellectValue = 0;
   private int staminaValue = 0;
   private int strengthValue = 0;
   private int attackValue = 0;
   private int defenseValue = 0;
   private DualList attrTable = null;

   public StatsPanel(Hero var1) {
      super(var1.name);
      this.item = var1;
      // The path is built from the hero id. If the image fails to load, layout falls back to a
      // 64-pixel top area.
      this.portrait = Util.loadImage("/h" + var1.id + ".png");
   }

   protected final void layout() {
      if(this.portrait == null) {
         this.panelHeight = 64;
      } else {
         this.panelHeight = this.portrait.getHeight();
      }

      int var1 = this.panelHeight;
      this.addDivider(var1);
      var1 += 4;
      this.attrTable = new DualList();
      this.attrTable.x = 0;
      this.attrTable.y = var1;
      this.attrTable.width = this.width;
      this.attrTable.height = this.height - var1;
      DualList var2 = this.attrTable;
      Hero var3 = this.item;
      var2.addRow("等级", "" + var3.getStat(0));
      // Shows the experience still needed for the next level, not the total.
      var2.addRow("下级经验", "" + (var3.expForNextLevel() - var3.getStat(1)));
      var2.addRow("攻击", "" + var3.getAttack());
      var2.addRow("防御", "" + var3.getDefense());
      var2.addRow("力量", "" + var3.getAttackFromItems());
      var2.addRow("耐力", "" + var3.getDefenseFromItems());
      var2.addRow("智力", "" + var3.getAgility());
      var2.addRow("敏捷", "" + var3.getMaxHp());
      this.add(this.attrTable);
      // Spreads three rows of menuBackground height over the top area minus the 8-pixel gem strip,
      // leaving four equal gaps. For example, height 64 with rows of 10 gives (64-8-30)/4 = 6.
      this.rowGap = (this.panelHeight - 8 - GameCanvas.menuBackground.getHeight() * 3) / 4;
      var3 = this.item;
      this.strengthValue = var3.sumElementPower((byte)2);
      this.staminaValue = var3.sumElementPower((byte)4);
      this.agilityValue = var3.sumElementPower((byte)8);
      this.intellectValue = var3.sumElementPower((byte)1);
      this.attackValue = this.item.getMagicPower();
      this.defenseValue = this.item.getMagicDefense();
   }

   public final void paint(Graphics var1, int var2, int var3) {
      super.paint(var1, var2, var3);
      int var11 = var2 + GameCanvas.enemyImage.getWidth();
      if(this.portrait != null) {
         // Anchor 24 is TOP|RIGHT, so the portrait's right edge meets the panel's right edge. The
         // 20 used below is TOP|LEFT.
         var1.drawImage(this.portrait, var2 + this.width, var3, 24);
      }

      // Digits are right-aligned in a four-digit column.
      int var4 = var3 + this.rowGap;
      int var22 = this.item.getStat(2);
      int var9 = this.attackValue;
      var1.drawImage(GameCanvas.enemyImage, var11, var4, 20);
      var11 += 2 * GameCanvas.enemyImage.getWidth();
      // Pads by (4 - digit count) cells of selectedIndex width, so 37 starts two cells in. A value
      // with more than four digits starts left of the column.
      Util.drawNumber(var1, GameCanvas.menuBackground, var22, var11 + (4 - ("" + var22).length()) * GameCanvas.selectedIndex, var4);
      var11 += 4 * GameCanvas.selectedIndex;
      var1.drawImage(GameCanvas.healthBarImage, var11, var4, 20);
      var11 += GameCanvas.healthBarImage.getWidth();
      Util.drawNumber(var1, GameCanvas.menuBackground, var9, var11, var4);
      var4 += this.rowGap + GameCanvas.menuBackground.getHeight();
      var11 = var2 + GameCanvas.enemyImage.getWidth();
      var22 = this.item.getStat(4);
      var9 = this.defenseValue;
      var1.drawImage(GameCanvas.itemIcon, var11, var4, 20);
      var11 += 2 * GameCanvas.itemIcon.getWidth();
      Util.drawNumber(var1, GameCanvas.menuBackground, var22, var11 + (4 - ("" + var22).length()) * GameCanvas.selectedIndex, var4);
      var11 += 4 * GameCanvas.selectedIndex;
      var1.drawImage(GameCanvas.healthBarImage, var11, var4, 20);
      var11 += GameCanvas.healthBarImage.getWidth();
      Util.drawNumber(var1, GameCanvas.menuBackground, var9, var11, var4);
      var4 += this.rowGap + GameCanvas.menuBackground.getHeight();
      var11 = var2 + GameCanvas.enemyImage.getWidth();
      var22 = this.item.getStat(6);
      var1.drawImage(GameCanvas.skillIcon, var11, var4, 20);
      var11 += 2 * GameCanvas.skillIcon.getWidth();
      Util.drawNumber(var1, GameCanvas.menuBackground, var22, var11 + (4 - ("" + var22).length()) * GameCanvas.selectedIndex, var4);
      var11 += 4 * GameCanvas.selectedIndex;
      var1.drawImage(GameCanvas.healthBarImage, var11, var4, 20);
      var11 += GameCanvas.healthBarImage.getWidth();
      Util.drawNumber(var1, GameCanvas.menuBackground, 100, var11, var4);
      GameCanvas.menuBackground.getHeight();
      // The gem strip occupies the last 8 pixels of the top area.
      int var32 = var3 + this.panelHeight - 8;
      EquipmentScreen.paintGems(var1, (byte)2, this.strengthValue, var2, var32, 8);
      int var17 = 0 + this.strengthValue;
      // Each gem is 8 pixels wide (<< 3 multiplies by 8), so every group starts after all earlier
      // gems. For example, 2 strength gems place the next group at x + 16.
      EquipmentScreen.paintGems(var1, (byte)1, this.intellectValue, var2 + (var17 << 3), var32, 8);
      var17 += this.intellectValue;
      EquipmentScreen.paintGems(var1, (byte)8, this.agilityValue, var2 + (var17 << 3), var32, 8);
      var17 += this.agilityValue;
      EquipmentScreen.paintGems(var1, (byte)4, this.staminaValue, var2 + (var17 << 3), var32, 8);
      var17 += this.staminaValue;
      // The remaining places up to Hero.maxPoints are drawn with type -1. If the counts exceed
      // maxPoints, the count passed here is negative.
      EquipmentScreen.paintGems(var1, (byte)-1, Hero.maxPoints - var17, var2 + (var17 << 3), var32, 8);
   }

   /**
    * This panel only scrolls and never closes its host.
    */
   public final void handleKey(int pressedKey, int heldKey) {
      switch(pressedKey) {
      case 50:
         this.attrTable.scrollUp();
         break;
      case 56:
         this.attrTable.scrollDown();
      }

   }

   public final void update() {
   }
}
