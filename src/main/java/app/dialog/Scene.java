/*
 * A modal screen with three phases: 1 animates bounds toward the targets and then opens, 2 runs
 * step each frame, and 3 animates toward the targets again and then closes. run pushes the scene
 * onto app.screen.Scene and loops, ticking, passing keys only in phase 2 and requesting a repaint
 * about every 33 ms, until finished is set; it then removes the scene and returns the result.
 */
package app.dialog;

import app.state.GameCanvas;
import app.util.Util;

public abstract class Scene extends Entity {
    /**
     * Starts in phase 1 so the first ticks play the opening animation.
     */
    public int phase = 1;
    private int result = 0;
    private boolean finished = false;
    protected int startX = 0;
    protected int startY = 0;
    protected int startWidth = 0;
    protected int startHeight = 0;
    protected int targetX = 0;
    protected int targetY = 0;
    protected int targetWidth = 0;
    protected int targetHeight = 0;

    protected abstract void step();

    public Scene(byte type) {
        super(type);
    }

    public final void tick() {
        switch (this.phase) {
            case 1:
                // grow towards the target bounds, then become active
                this.width = Util.approach(this.width, this.targetWidth);
                this.height = Util.approach(this.height, this.targetHeight);
                this.x = Util.approach(this.x, this.targetX);
                this.y = Util.approach(this.y, this.targetY);
                // All four values must match before onOpened moves the scene to phase 2.
                if (this.width == this.targetWidth && this.x == this.targetX && this.y == this.targetY && this.height == this.targetHeight) {
                    this.onOpened();
                }
                break;
            case 2:
                this.step();
                break;
            case 3:
                this.width = Util.approach(this.width, this.targetWidth);
                this.height = Util.approach(this.height, this.targetHeight);
                this.x = Util.approach(this.x, this.targetX);
                this.y = Util.approach(this.y, this.targetY);
                if (this.width == this.targetWidth && this.x == this.targetX && this.y == this.targetY && this.height == this.targetHeight) {
                    this.onClosed();
                }
        }

    }

    public void kill() {
        // Targets are left as they are, so closing animates toward the same bounds the scene
        // opened to.
        this.phase = 3;
    }

    protected void onOpened() {
        this.phase = 2;
    }

    protected void onClosed() {
        this.notifyClosed();
        this.finished = true;
    }

    public final int run() {
        app.screen.Scene.pushPage(this);

        while (!this.finished) {
            long frameStart = GameCanvas.now();
            this.tick();
            if (this.phase == 2) {
                this.handleKey(main.GameCanvas.instance.consumeKey(), main.GameCanvas.instance.heldKey);
            }

            main.GameCanvas.instance.requestRepaint();
            long elapsed = 0L;
            // aim for about 33 ms per frame
            if ((elapsed = GameCanvas.now() - frameStart) < 33L) {
                // Sleeps the rest of the frame, e.g. 20 ms after a 13 ms frame; slow frames still
                // sleep 2 ms.
                Util.sleep(33L - elapsed);
            } else {
                Util.sleep(2L);
            }
        }

        app.screen.Scene.removePage(this);
        return this.result;
    }

    /**
     * The flag is ignored; this ends run's loop without the closing phase or notifyClosed.
     */
    protected final void finish(boolean flag) {
        this.finished = true;
    }

    protected final void setResult(int result) {
        this.result = result;
    }
}
