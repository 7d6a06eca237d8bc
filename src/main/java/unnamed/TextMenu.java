/*
 * Draws a fixed box holding an optional header, wrapped body text and one row of answer labels,
 * with the selected answer on a highlight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A question in a box: its header, its text and its answers side by side at the foot.
 */
public class TextMenu extends Banner {
    public TextMenu() {
        this.setBounds(16, 96, 208, 128);
    }

    public void paint(final Graphics g) {
        if (!this.visible || !this.active) {
            return;
        }
        this.panel(g, this.x, this.y, this.width, this.height);
        int y = this.y + 6 + this.headerY;
        // A header of -1 means no header line, and the body starts right at the top.
        if (this.header != -1) {
            g.setColor(Banner.TEXT);
            Banner.draw(g, GameEngine.strings.get(this.header), this.x + this.headerX, y, this.width, 1);
            y += GameEngine.textRenderer.getHeight() + 6;
        }
        if (this.text != null) {
            this.drawText(g, this.text, y);
        }
        // The answers share the width equally, and a count of 0 is taken as 1 to avoid dividing by
        // zero. With width 208 and two answers, each gets 104, and its label cell is 92 wide,
        // starting 6 in.
        final int w = this.width / Math.max(this.count, 1);
        final int h = GameEngine.textRenderer.getHeight() + 6;
        // The answer row is one text line plus 6 tall and sits 6 pixels above the box's bottom
        // edge.
        final int foot = this.y + this.height - h - 6;
        for (int i = 0; i < this.count; ++i) {
            if (i == this.selected) {
                g.setColor(Banner.HIGHLIGHT);
                g.fillRect(this.x + i * w + 6, foot, w - 12, h);
            }
            g.setColor(Banner.TEXT);
            Banner.draw(g, GameEngine.strings.get(this.items[i]), this.x + i * w + 6, foot + 3, w - 12, this.itemAlign);
        }
    }
}
