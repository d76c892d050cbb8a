/*
 * A tab page that shows one block of text in a ScrollText filling the whole page. layout builds
 * that ScrollText from the stored content once the parent has given the page its width and height,
 * and the 2 and 8 keys scroll it.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

import app.state.GameCanvas;
import app.util.Util;

public final class InfoPage extends Widget {
    private ScrollText scrollText = null;
    private String content = null;

    public InfoPage(String title, String content) {
        super(title);
        this.content = content;
    }

    public final void handleKey(int pressedKey, int heldKey) {
        // Switches on the held key; 50 and 56 are the Canvas KEY_NUM2 and KEY_NUM8 codes, and
        // every other key is ignored.
        switch (heldKey) {
            case 50:
                this.scrollText.scrollUp();
                break;
            case 56:
                this.scrollText.scrollDown();
                break;
            default:
                return;
        }

    }

    protected final void layout() {
        this.scrollText = new ScrollText();
        this.scrollText.x = 0;
        this.scrollText.y = 0;
        this.scrollText.width = this.width;
        this.scrollText.height = this.height;
        this.scrollText.setText(this.content);
        this.add(this.scrollText);
    }

    public final void update() {
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        super.paint(g, offsetX, offsetY);
        Util.drawRegion(g, GameCanvas.mapImage, 0, 0, GameCanvas.mapImage.getWidth(), GameCanvas.mapImage.getHeight(), 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight, 40);
    }
}
