/*
 * Keeps its pages in Panel's items along with a selected index; the 4 and 6 keys move the
 * selection with wraparound, and other keys and the per-frame step go only to the selected page.
 * Tab headers are laid out in one of two ways depending on tabSpacing, which addItem recomputes on
 * every add. paint fills and clips the body, draws the tabs, frames the body and then paints just
 * the selected page.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

import app.state.GameCanvas;
import app.util.Util;

/**
 * Panel with one Widget per tab. The strip height is the selectedTabImage height, and the selected page
 * is drawn below it with a 4-pixel inset.
 */
public final class TabBar extends Panel {
    private int selected = 0;
    /**
     * Horizontal distance between overlapping tab images, measured between their right edges.
     */
    private int tabSpacing = 0;

    public TabBar(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void addItem(Widget page) {
        super.addItem(page);
        if (this.items.size() == 1) {
            this.tabSpacing = this.width;
        } else {
            // Spreads the tabs so the last one ends at the right edge: width 200, tab image 60 and
            // 4 tabs give (200 - 60) / 3 = 46.
            this.tabSpacing = (this.width - GameCanvas.selectedTabImage.getWidth()) / (this.items.size() - 1);
        }

        if (page != null) {
            page.x = 4;
            page.y = GameCanvas.selectedTabImage.getHeight();
            page.width = this.width - 8;
            page.height = this.height - page.y - 8;
            // layout runs only after the page has its size, so pages can size their children from
            // it.
            page.layout();
        }

    }

    public final void paint(Graphics g, int drawX, int drawY) {
        int bodyHeight = this.height - GameCanvas.selectedTabImage.getHeight() - 1;
        int[] savedClip = Util.getClip(g);
        g.clipRect(drawX, drawY + GameCanvas.selectedTabImage.getHeight(), this.width - 1, bodyHeight);
        g.setColor(1315372);
        g.fillRect(drawX, drawY + GameCanvas.selectedTabImage.getHeight(), this.width - 1, bodyHeight);
        // Anchor 10 is VCENTER|RIGHT, so the shadow image ends at the body's horizontal center.
        g.drawImage(GameCanvas.shadowImage, drawX + this.width / 2, drawY + GameCanvas.selectedTabImage.getHeight() + bodyHeight / 2, 10);
        Util.drawRegion(g, GameCanvas.shadowImage, 0, 0, GameCanvas.shadowImage.getWidth(), GameCanvas.shadowImage.getHeight(), 2, drawX + this.width / 2, drawY + GameCanvas.selectedTabImage.getHeight() + bodyHeight / 2, 6);
        Util.setClip(g, savedClip);
        int barWidth = this.width;
        int current = this.selected;
        if (this.items.size() != 0) {
            int count = this.items.size();
            // Spacing below one tab image width means the tabs cannot sit side by side.
            if (this.tabSpacing < GameCanvas.selectedTabImage.getWidth()) {
                // tabs overlap: draw them right-aligned, the selected one last
                for (int index = count - 1; index >= 0; --index) {
                    if (current != index) {
                        String tabTitle = ((Widget) this.items.elementAt(index)).title;
                        // Anchor 24 is TOP|RIGHT: with width 200, 4 tabs and spacing 46, tab 0's
                        // right edge is at drawX + 200 - 3 * 46 = drawX + 62.
                        g.drawImage(GameCanvas.tabImage, drawX + barWidth - (count - 1 - index) * this.tabSpacing, drawY, 24);
                        g.setColor(16777215);
                        // Anchor 17 is TOP|HCENTER, centering the title half a tab width left of
                        // the tab's right edge.
                        g.drawString(tabTitle, drawX + barWidth - (this.items.size() - 1 - index) * this.tabSpacing - GameCanvas.selectedTabImage.getWidth() / 2, drawY, 17);
                    }
                }

                String tabTitle = ((Widget) this.items.elementAt(current)).title;
                // Drawn after the loop so the selected tab covers its neighbours.
                g.drawImage(GameCanvas.selectedTabImage, drawX + barWidth - (count - 1 - current) * this.tabSpacing, drawY, 24);
                g.setColor(16777215);
                g.drawString(tabTitle, drawX + barWidth - (count - 1 - current) * this.tabSpacing - GameCanvas.selectedTabImage.getWidth() / 2, drawY, 17);
            } else {
                for (int index = 0; index < count; ++index) {
                    if (current == index) {
                        g.drawImage(GameCanvas.selectedTabImage, drawX + index * GameCanvas.selectedTabImage.getWidth(), drawY, 20);
                    } else {
                        g.drawImage(GameCanvas.tabImage, drawX + index * GameCanvas.tabImage.getWidth(), drawY, 20);
                    }

                    String tabTitle = ((Widget) this.items.elementAt(index)).title;
                    g.setColor(16777215);
                    // Each title is centered on its tab and sits half a line above the tab image's
                    // vertical middle.
                    g.drawString(tabTitle, drawX + index * GameCanvas.selectedTabImage.getWidth() + GameCanvas.selectedTabImage.getWidth() / 2, drawY - Util.lineHeight / 2 + GameCanvas.selectedTabImage.getHeight() / 2, 17);
                }
            }
        }

        drawFrame(g, drawX, drawY + GameCanvas.selectedTabImage.getHeight(), this.width, this.height - GameCanvas.selectedTabImage.getHeight());
        // Guards the empty case, where selected 0 is not below size 0.
        if (this.selected < this.items.size()) {
            ((Widget) this.items.elementAt(this.selected)).paint(g, drawX + 4, drawY + GameCanvas.selectedTabImage.getHeight() + 4);
        }

    }

    public final void handleAction(int pressedKey, int heldKey) {
        if (this.items.size() == 0) {
            return;
        }

        switch (pressedKey) {
            case 52:
                // Adding size before the modulo keeps the index non-negative: from 0 with 3 pages
                // it goes to 2.
                this.selected = (this.selected - 1 + this.items.size()) % this.items.size();
                break;
            case 54:
                this.selected = (this.selected + 1) % this.items.size();
                break;
            default:
                ((Widget) this.items.elementAt(this.selected)).handleKey(pressedKey, heldKey);
        }

    }

    protected final void step() {
        if (this.items.size() == 0) {
            return;
        }

        ((Widget) this.items.elementAt(this.selected)).update();
    }
}
