/*
 * Shows one hero's status page: a top area with a portrait, three icon-and-number rows and a strip
 * of coloured gems, then a divider and a scrollable two-column attribute table. layout fixes the
 * top height from the portrait, fills the table, and caches gem counts and two maximum values from
 * the hero. paint reads those cached values, so they reflect the hero as of the last layout. Keys
 * 2 and 8 scroll the table; nothing animates between frames.
 */
package app.screens;

import app.dialog.DualList;
import app.dialog.Widget;
import app.state.GameCanvas;
import app.state.Hero;
import app.util.Util;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsPanel extends Widget {
   private Hero hero = null;
   private Image portrait = null;
   private int topHeight = 0;
   private int rowGap = 0;
   private int gemCount8 = 0;
   private int gemCount1 = 0;
   private int gemCount4 = 0;
   private int gemCount2 = 0;
   private int magicPower = 0;
   private int magicDefense = 0;
   private DualList attrTable = null;

   public StatsPanel(Hero hero) {
      super(hero.name);
      this.hero = hero;
      // The portrait path is built from the hero's id; when loading yields null, layout falls back
      // to a 64-pixel top area.
      this.portrait = Util.loadImage("/h" + hero.id + ".png");
   }

   protected final void layout() {
      if(this.portrait == null) {
         this.topHeight = 64;
      } else {
         this.topHeight = this.portrait.getHeight();
      }

      int tableY = this.topHeight;
      this.addDivider(tableY);
      // Skips the 4-pixel divider so the table starts just below it and takes the rest of the
      // height.
      tableY += 4;
      this.attrTable = new DualList();
      this.attrTable.x = 0;
      this.attrTable.y = tableY;
      this.attrTable.width = this.width;
      this.attrTable.height = this.height - tableY;
      DualList table = this.attrTable;
      Hero hero = this.hero;
      table.addRow("等级", "" + hero.getStat(0));
      // Shows the experience still needed: the next-level threshold minus stat 1.
      table.addRow("下级经验", "" + (hero.expForNextLevel() - hero.getStat(1)));
      table.addRow("攻击", "" + hero.getAttack());
      table.addRow("防御", "" + hero.getDefense());
      table.addRow("力量", "" + hero.getAttackFromItems());
      table.addRow("耐力", "" + hero.getDefenseFromItems());
      table.addRow("智力", "" + hero.getIntellect());
      table.addRow("敏捷", "" + hero.getSpeed());
      this.add(this.attrTable);
      // Spreads three rows of digitImage height over the top area minus the 8-pixel gem strip,
      // leaving four equal gaps. For example, height 64 with rows of 10 gives (64-8-30)/4 = 6.
      this.rowGap = (this.topHeight - 8 - GameCanvas.digitImage.getHeight() * 3) / 4;
      // Gem counts per element code are summed once here; paint draws them in the order 2, 1, 8,
      // 4.
      this.gemCount2 = hero.sumElementPower((byte)2);
      this.gemCount4 = hero.sumElementPower((byte)4);
      this.gemCount8 = hero.sumElementPower((byte)8);
      this.gemCount1 = hero.sumElementPower((byte)1);
      // These are cached as the values drawn after the slash in the first two rows.
      this.magicPower = this.hero.getMaxHp();
      this.magicDefense = this.hero.getMaxMp();
   }

   public final void paint(Graphics g, int offsetX, int offsetY) {
      super.paint(g, offsetX, offsetY);
      // Each row starts one icon width in from the left edge.
      int drawX = offsetX + GameCanvas.hpImage.getWidth();
      if(this.portrait != null) {
         // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the portrait's right edge sits on the
         // panel's right edge; the 20 used below is TOP | LEFT.
         g.drawImage(this.portrait, offsetX + this.width, offsetY, 24);
      }

      // Digits are right-aligned in a four-digit column.
      int rowY = offsetY + this.rowGap;
      int value = this.hero.getStat(2);
      int maxValue = this.magicPower;
      g.drawImage(GameCanvas.hpImage, drawX, rowY, 20);
      // Skips the icon plus a gap of one icon width before the number column.
      drawX += 2 * GameCanvas.hpImage.getWidth();
      // Pads by (4 - digit count) cells of digitWidth width, so 37 starts two cells in. A value
      // with more than four digits starts left of the column.
      Util.drawNumber(g, GameCanvas.digitImage, value, drawX + (4 - ("" + value).length()) * GameCanvas.digitWidth, rowY);
      drawX += 4 * GameCanvas.digitWidth;
      g.drawImage(GameCanvas.slashImage, drawX, rowY, 20);
      drawX += GameCanvas.slashImage.getWidth();
      Util.drawNumber(g, GameCanvas.digitImage, maxValue, drawX, rowY);
      // The next row starts one gap plus one digit height lower.
      rowY += this.rowGap + GameCanvas.digitImage.getHeight();
      drawX = offsetX + GameCanvas.hpImage.getWidth();
      value = this.hero.getStat(4);
      maxValue = this.magicDefense;
      g.drawImage(GameCanvas.mpImage, drawX, rowY, 20);
      drawX += 2 * GameCanvas.mpImage.getWidth();
      Util.drawNumber(g, GameCanvas.digitImage, value, drawX + (4 - ("" + value).length()) * GameCanvas.digitWidth, rowY);
      drawX += 4 * GameCanvas.digitWidth;
      g.drawImage(GameCanvas.slashImage, drawX, rowY, 20);
      drawX += GameCanvas.slashImage.getWidth();
      Util.drawNumber(g, GameCanvas.digitImage, maxValue, drawX, rowY);
      rowY += this.rowGap + GameCanvas.digitImage.getHeight();
      drawX = offsetX + GameCanvas.hpImage.getWidth();
      value = this.hero.getStat(6);
      g.drawImage(GameCanvas.apImage, drawX, rowY, 20);
      drawX += 2 * GameCanvas.apImage.getWidth();
      Util.drawNumber(g, GameCanvas.digitImage, value, drawX + (4 - ("" + value).length()) * GameCanvas.digitWidth, rowY);
      drawX += 4 * GameCanvas.digitWidth;
      g.drawImage(GameCanvas.slashImage, drawX, rowY, 20);
      drawX += GameCanvas.slashImage.getWidth();
      // The third row always shows 100 as its maximum.
      Util.drawNumber(g, GameCanvas.digitImage, 100, drawX, rowY);
      GameCanvas.digitImage.getHeight();
      // Gems sit in the last 8 pixels of the top area, the strip that layout reserved when
      // computing rowGap.
      int gemY = offsetY + this.topHeight - 8;
      EquipmentScreen.paintGems(g, (byte)2, this.gemCount2, offsetX, gemY, 8);
      int used = 0 + this.gemCount2;
      // Each gem is 8 pixels wide (<< 3 multiplies by 8), so every group starts after all earlier
      // gems. For example, 2 earth gems place the next group at x + 16.
      EquipmentScreen.paintGems(g, (byte)1, this.gemCount1, offsetX + (used << 3), gemY, 8);
      used += this.gemCount1;
      EquipmentScreen.paintGems(g, (byte)8, this.gemCount8, offsetX + (used << 3), gemY, 8);
      used += this.gemCount8;
      EquipmentScreen.paintGems(g, (byte)4, this.gemCount4, offsetX + (used << 3), gemY, 8);
      used += this.gemCount4;
      // Element -1 fills the remaining Hero.maxPoints slots after all counted gems; for example,
      // maxPoints 10 with 6 used draws 4 at x + 48.
      EquipmentScreen.paintGems(g, (byte)-1, Hero.maxPoints - used, offsetX + (used << 3), gemY, 8);
   }

   public final void handleKey(int pressedKey, int heldKey) {
      switch(pressedKey) {
      case Canvas.KEY_NUM2:
         // Only the table scrolls; the top area stays fixed.
         this.attrTable.scrollUp();
         break;
      case Canvas.KEY_NUM8:
         this.attrTable.scrollDown();
      }

   }

   public final void update() {
   }
}
