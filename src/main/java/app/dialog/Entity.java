/*
 * Base for objects with bounds, a type and an optional owner that is told when the object is
 * chosen or closed; subclasses supply tick, key handling, painting and kill. Both notify methods
 * do nothing until setOwner has given a non-null owner.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    private Drawable owner = null;
    public int type = 0;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public byte frame = -1;
    public byte state = -1;
    public boolean alive = true;

    public abstract void tick();

    public abstract void handleKey(int pressedKey, int heldKey);

    public abstract void paint(Graphics g, int drawX, int drawY);

    public abstract void kill();

    public Entity(byte type) {
        this.type = type;
    }

    protected final void notifyChosen() {
        if (this.owner != null) {
            this.owner.onPageChosen(this);
        }

    }

    protected final void notifyClosed() {
        if (this.owner != null) {
            this.owner.onPageClosed(this);
        }

    }

    public final int[] getBounds() {
        // Returns a new array on each call, ordered x, y, width, height.
        return new int[]{this.x, this.y, this.width, this.height};
    }

    public final void setOwner(Drawable owner) {
        this.owner = owner;
    }
}
