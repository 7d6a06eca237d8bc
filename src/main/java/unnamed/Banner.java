/*
 * Draws a boxed, word-wrapped message when text is set and style is not 2, then each line added by
 * addText, centred up and down in its place. It also keeps the item ids, the selection and the
 * spacing that its menu subclasses paint. selectPrevious and selectNext stay within count and wrap
 * round only when loop is set. layoutItems centres the items from the bounds, count and spacing,
 * so it has to run after those are set; setSpacing runs it itself. dispose also clears the lines,
 * the text and the count on top of Board's reset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text on a layer: a message in a box (the About text), lines at places (the HUD), and the items
 * that the menus beside it, IconMenu and TextMenu, show and select. Item, header and text ids
 * are string ids of GameEngine.strings; all text is drawn through GameEngine.textRenderer.
 */
public class Banner extends Board {
    static final int TEXT = 0xFFFFFF;
    static final int PANEL = 0x202848;
    static final int HIGHLIGHT = 0x4060C0;
    /** 0 a message, 1 a dialog, 2 lines without a box. */
    protected int style;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected String text;
    protected int header = -1;
    protected int headerX;
    protected int headerY;
    protected int headerWidth;
    /** 0 left, 1 centre, 2 right. */
    protected int textAlign = 1;
    protected int itemAlign = 1;
    protected int[] items = new int[0];
    /**
     * Selection and indexOf go by count, not by the length of items, so items needs at least count
     * entries.
     */
    protected int count;
    protected int selected;
    /**
     * Pixels from the top of one item to the top of the next.
     */
    protected int spacing = 36;
    protected boolean loop;
    /** The y of the first item, set by layoutItems. */
    protected int top;
    /**
     * Paired by index with places, whose entries are {x, y, w, h, align}.
     */
    private final Vector lines = new Vector();
    private final Vector places = new Vector();

    public void setMessage(final String text, final int x, final int y, final int w, final int h) {
        this.text = text;
        this.setBounds(x, y, w, h);
    }

    public void setStyle(final int style) {
        this.style = style;
    }

    public void setHeader(final int id, final int x, final int y) {
        this.header = id;
        this.headerX = x;
        this.headerY = y;
    }

    public void setHeaderBounds(final int id, final int x, final int y, final int w) {
        this.setHeader(id, x, y);
        this.headerWidth = w;
    }

    public void setAlignment(final int text, final int items) {
        this.textAlign = text;
        this.itemAlign = items;
    }

    public void selectIndex(final int index) {
        this.selected = index;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setItemCount(final int count) {
        this.count = count;
    }

    public void setItems(final int[] ids) {
        this.items = ids;
    }

    public void layoutItems() {
        // With y 40, height 200, count 4 and spacing 36, top is 40 + (200 - 144) / 2 = 68; when
        // the items are taller than the bounds, top lies above y.
        this.top = this.y + (this.height - this.count * this.spacing) / 2;
    }

    public void setBounds(final int x, final int y, final int w, final int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public void setSpacing(final int spacing) {
        this.spacing = spacing;
        this.layoutItems();
    }

    public void setLoop(final boolean loop) {
        this.loop = loop;
    }

    public void selectPrevious() {
        if (this.selected > 0) {
            --this.selected;
        }
        else if (this.loop) {
            // Wraps round to the last item.
            this.selected = this.count - 1;
        }
    }

    public void selectNext() {
        if (this.selected < this.count - 1) {
            ++this.selected;
        }
        else if (this.loop) {
            this.selected = 0;
        }
    }

    public int getSelectedId() {
        return this.items[this.selected];
    }

    public int getItemY(final int index) {
        return this.top + index * this.spacing;
    }

    public int indexOf(final int id) {
        for (int i = 0; i < this.count; ++i) {
            if (this.items[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public void addText(final String text, final int x, final int y, final int w, final int h) {
        this.lines.addElement(text);
        // Each line starts left-aligned until setAnchor changes it.
        this.places.addElement(new int[] { x, y, w, h, 0 });
    }

    /**
     * The line number counts addText calls in order.
     */
    public void setAnchor(final int line, final int align) {
        ((int[])this.places.elementAt(line))[4] = align;
    }

    public void setLine(final int line, final String text) {
        this.lines.setElementAt(text, line);
    }

    public void dispose() {
        super.dispose();
        this.lines.removeAllElements();
        this.places.removeAllElements();
        this.text = null;
        this.count = 0;
    }

    public void paint(final Graphics g) {
        if (!this.visible || !this.active) {
            return;
        }
        if (this.text != null && this.style != 2) {
            this.panel(g, this.x, this.y, this.width, this.height);
            // Starts 6 pixels below the top, the same margin drawText leaves at the sides.
            this.drawText(g, this.text, this.y + 6);
        }
        for (int i = 0; i < this.lines.size(); ++i) {
            final int[] place = (int[])this.places.elementAt(i);
            g.setColor(Banner.TEXT);
            // Centred up and down in its place: with h 20 and text 14 pixels high, it is drawn 3
            // pixels down.
            Banner.draw(g, (String)this.lines.elementAt(i), place[0], place[1] + (place[3] - GameEngine.textRenderer.getHeight()) / 2, place[2], place[4]);
        }
    }

    protected void panel(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(Banner.PANEL);
        g.fillRect(x, y, w, h);
        g.setColor(Banner.TEXT);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** Draws text from y down, wrapped to the bounds less a margin; returns the y below it. */
    protected int drawText(final Graphics g, final String text, int y) {
        final TextRenderer renderer = GameEngine.textRenderer;
        // Leaves 6 pixels on each side.
        final int w = this.width - 12;
        int start = 0;
        g.setColor(Banner.TEXT);
        while (start < text.length()) {
            int end = start;
            int next = start;
            // Greedy wrap: end moves on to each next space while the text from start still fits;
            // the end > start test lets a single word that is too wide still form a line, so the
            // loop always moves on.
            while (next < text.length()) {
                // Searching from next + 1 skips the space already at next.
                int space = text.indexOf(' ', next + 1);
                if (space < 0) {
                    space = text.length();
                }
                if (end > start && renderer.stringWidth(text.substring(start, space)) > w) {
                    break;
                }
                end = space;
                next = space;
            }
            Banner.draw(g, text.substring(start, end), this.x + 6, y, w, this.textAlign);
            y += renderer.getHeight();
            // Steps over the space that ended the line.
            start = end + 1;
        }
        return y;
    }

    /** Draws a line in a box of width w at x, to its left, centre or right. */
    static void draw(final Graphics g, final String text, final int x, final int y, final int w, final int align) {
        final int[] anchors = { Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT };
        // x + w * align / 2 gives x, the middle or x + w, matched with the LEFT, HCENTER or RIGHT
        // anchor.
        GameEngine.textRenderer.drawString(g, text, x + w * align / 2, y, anchors[align] | Graphics.TOP);
    }
}
