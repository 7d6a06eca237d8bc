package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu of items one below the other in its bounds; the selected item is lit.
 */
public class IconMenu extends Banner {
    public void paint(final Graphics g) {
        if (!this.visible || !this.active) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            final int y = this.getItemY(i);
            if (i == this.selected) {
                g.setColor(Banner.HIGHLIGHT);
                // The lit bar is inset 16 on each side and 4 shorter than spacing, leaving a gap
                // between items.
                g.fillRect(this.x + 16, y, this.width - 32, this.spacing - 4);
            }
            g.setColor(Banner.TEXT);
            // Centres the text within the bar's height.
            Banner.draw(g, GameEngine.strings.get(this.items[i]), this.x + 16, y + (this.spacing - 4 - GameEngine.textRenderer.getHeight()) / 2, this.width - 32, this.itemAlign);
        }
    }
}
