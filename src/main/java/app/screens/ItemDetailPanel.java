package app.screens;

import app.dialog.ListModel;
import app.dialog.Marquee;
import app.dialog.Widget;
import app.state.GameCanvas;
import items.Equipment;
import javax.microedition.lcdui.Canvas;

/**
 * Slot picker opened from the equipment menu. It lists every candidate for one slot, and the
 * footer shows how the selected candidate's stats compare with the item now in that slot.
 */
public final class ItemDetailPanel extends Widget {
   private Equipment equipped = null;
   private byte slotType = -1;
   private ListModel candidateList = null;
   private Marquee footerPanel = null;
   private int[] candidateIds = null;
   private String[] detailTexts = null;


   public ItemDetailPanel(Equipment equipped, byte slotType) {
      super("装备");
      this.equipped = equipped;
      this.slotType = slotType;
   }

   protected final void layout() {
      this.candidateList = new ListModel();
      this.candidateList.x = 0;
      this.candidateList.y = 0;
      this.candidateList.width = this.width;
      // Leaves Marquee.stripHeight pixels for the footer and 4 for the divider, matching the offsets
      // used below.
      this.candidateList.height = this.height - Marquee.stripHeight - 4;
      // candidateIds holds candidate ids. List row i and detailTexts[i] both describe candidateIds[i],
      // so the three must stay index-aligned. When it is null the list stays empty and
      // getSelectedId returns -1.
      this.candidateIds = GameCanvas.findItemsOfType(this.slotType, true);
      if(this.candidateIds != null) {
         this.detailTexts = new String[this.candidateIds.length];
         Equipment candidate = null;

         for(int i = 0; i < this.candidateIds.length; ++i) {
            candidate = GameCanvas.getEquipmentAt(this.candidateIds[i]);
            this.candidateList.addRow(candidate.name, "");
            // The text is built once per row so that moving the cursor only swaps strings.
            this.detailTexts[i] = formatDelta(computeDelta(this.equipped, candidate));
         }
      }

      this.add(this.candidateList);
      // The footer starts below the list: the list height, then 4 pixels for the divider.
      int top = this.candidateList.height;
      this.addDivider(top);
      top += 4;
      this.footerPanel = new Marquee();
      this.footerPanel.x = 0;
      this.footerPanel.y = top;
      this.footerPanel.width = this.width;
      this.footerPanel.height = Marquee.stripHeight;
      this.add(this.footerPanel);
      // Fills the footer for the initial selection.
      this.refreshDetail();
   }

   // Stat differences of the candidate against the current item, or the candidate's own stats when nothing is equipped.
   private static int[] computeDelta(Equipment current, Equipment candidate) {
      int[] delta = new int[6];
      if(current == null) {
         delta[0] = candidate.attack;
         delta[1] = candidate.defense;
         delta[2] = candidate.speed;
         delta[3] = candidate.maxHpBonus;
         delta[4] = candidate.maxMpBonus;
         delta[5] = 0;
      } else {
         delta[0] = candidate.attack - current.attack;
         delta[1] = candidate.defense - current.defense;
         delta[2] = candidate.speed - current.speed;
         delta[3] = candidate.maxHpBonus - current.maxHpBonus;
         delta[4] = candidate.maxMpBonus - current.maxMpBonus;
         delta[5] = 0;
      }

      return delta;
   }

   // Builds the colour-marked comparison line; "@1+" marks a gain, "@0" a loss, "#" ends the colour.
   private static String formatDelta(int[] delta) {
      if(delta != null && delta.length == 6) {
         StringBuffer buffer = new StringBuffer();
         appendStat(buffer, "攻 ", delta[0]);
         appendStat(buffer, "防 ", delta[1]);
         appendStat(buffer, "速 ", delta[2]);
         appendStat(buffer, "命 ", delta[3]);
         appendStat(buffer, "魔 ", delta[4]);
         return buffer.toString();
      } else {
         return null;
      }
   }

   private static void appendStat(StringBuffer buffer, String label, int value) {
      buffer.append(label);
      // Zero counts as a gain and prints "+0". A negative value adds no sign of its own because
      // the number already carries its minus, so -3 gives "@0-3#".
      buffer.append(value >= 0?"@1+":"@0");
      buffer.append(value);
      buffer.append("#");
      buffer.append(" ");
   }

   /**
    * pressedKey is matched against MIDP KEY_NUM2/5/8 (50/53/56) for up, confirm and down. Confirm closes
    * the host with 1, which the caller reads as a pick. heldKey (KEY_NUM3/9) scrolls the footer
    * independently.
    */
   public final void handleKey(int pressedKey, int heldKey) {
      switch(pressedKey) {
      case Canvas.KEY_NUM2:
         this.candidateList.moveUp();
         this.refreshDetail();
         break;
      case Canvas.KEY_NUM5:
         this.parent.confirm(1);
         break;
      case Canvas.KEY_NUM8:
         this.candidateList.moveDown();
         this.refreshDetail();
      }

      switch(heldKey) {
      case Canvas.KEY_NUM3:
         this.footerPanel.skipBack();
         break;
      case Canvas.KEY_NUM9:
         this.footerPanel.skipForward();
      }

   }

   private void refreshDetail() {
      int selected = this.candidateList.getSelectedIndex();
      if(this.detailTexts != null && selected >= 0 && selected < this.detailTexts.length) {
         this.footerPanel.setText(this.detailTexts[selected] == null?"":this.detailTexts[selected]);
         this.footerPanel.rewind();
      }
   }

   public final void update() {
      this.footerPanel.advance();
   }

   /**
    * Returns the candidate id under the cursor. Returns -1 when there are no candidates or nothing
    * is selected.
    */
   public final int getSelectedId() {
      int selected = this.candidateList.getSelectedIndex();
      return this.candidateIds != null && selected >= 0 && selected < this.candidateIds.length?this.candidateIds[selected]:-1;
   }
}
