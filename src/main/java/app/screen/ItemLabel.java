package app.screen;

import javax.microedition.lcdui.Graphics;

import app.dialog.Element;
import app.state.Actor;

/**
 * The battle log on the top strip: who acts and with what, and the unit being aimed at.
 */
final class ItemLabel extends Element {
    private String text;
    private Actor target = null;

    ItemLabel(BattleScreen owner, String text) {
        super(0);
        this.text = text;
    }

    void setText(String text) {
        this.text = text;
    }

    void setTarget(Actor target) {
        this.target = target;
    }

    public void draw(Graphics g, int drawX, int drawY) {
        g.setColor(0);
        if (text != null) {
            g.drawString(text, drawX + width / 2, drawY + height / 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (target != null && target.name != null) {
            g.drawString("→" + target.name, drawX + width / 2, drawY + height / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
