package app.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.dialog.Scene;
import app.state.GameCanvas;
import app.state.Hero;

/**
 * Target picker of the battle. 2/4 and 8/6 move among the units that can be picked, 5 or the left
 * soft key picks (run returns 1), -7 leaves (run returns 2). Mode 2 aims at the whole side.
 */
final class Roll extends Scene {
    private final BattleScreen owner;
    private final Hero[] units;
    private final byte mode;
    private final boolean includeDead;
    private int index;

    Roll(BattleScreen owner, Hero[] units, byte side, byte mode, boolean includeDead) {
        super((byte) 8);
        this.owner = owner;
        this.units = units;
        this.mode = mode;
        this.includeDead = includeDead;
        index = BattleScreen.findNextAlive(owner, -1, units, includeDead);
        showTarget();
    }

    public Hero getResult() {
        return index < 0 ? null : units[index];
    }

    public void handleKey(int pressedKey, int heldKey) {
        switch (pressedKey) {
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                index = BattleScreen.findPrevAlive(owner, index, units, includeDead);
                showTarget();
                break;
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM6:
                index = BattleScreen.findNextAlive(owner, index, units, includeDead);
                showTarget();
                break;
            case Canvas.KEY_NUM5:
            case -6:
                if (index >= 0) {
                    setResult(1);
                    kill();
                }
                break;
            case -7:
                setResult(2);
                kill();
                break;
        }
    }

    private void showTarget() {
        BattleScreen.getBattleLog(owner).setTarget(mode == 2 ? null : getResult());
    }

    /** Keeps the units animating while the battle waits for the pick. */
    protected void step() {
        owner.tickAll();
    }

    /** The pointer above the picked unit, or above every unit that can be picked in mode 2. */
    public void paint(Graphics g, int drawX, int drawY) {
        for (int i = 0; i < units.length; i++) {
            Hero u = units[i];
            if (u != null && (mode == 2 ? includeDead || !u.isDead() : i == index)) {
                g.drawImage(GameCanvas.pointerImage, u.x, u.y - u.height, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }
}
