import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the advertising SDK's start screen, which cannot be had: a plain placeholder page
 * that shows no advertisement and hands control back to the game with any key.
 */
public class AdvertTorpedoLi extends Canvas {
    private final ExtendTorpedoMidlet midlet;

    private AdvertTorpedoLi(ExtendTorpedoMidlet midlet) {
        this.midlet = midlet;
    }

    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
        return new AdvertTorpedoLi(midlet);
    }

    /** The placeholder is shown at every start. */
    public boolean isStartScreen() {
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString("广告位", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("按任意键继续", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Hands control back on a thread of its own: startOriginApp waits for the new current screen,
     * which the event thread that delivers this key has to set.
     */
    protected void keyPressed(int keyCode) {
        new Thread(new Runnable() {
            public void run() {
                midlet.startOriginApp();
            }
        }).start();
    }
}
