package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything a board can draw: a single frame (kind 0) or an animated sprite (kind 2).
 */
public abstract class Drawable {
    public abstract int getDrawX(int flags);

    public abstract int getDrawY(int flags);

    public abstract int getAdvance(int flags);

    public abstract int getAdvanceHeight(int flags);

    /**
     * Writes box number index as x, y, w, h into rect and returns how many boxes there are.
     */
    public abstract int getBounds(int flags, int[] rect, int index);

    public abstract int getKind();

    /**
     * x and y are screen positions with the board origin added; Board.paint passes flags 0.
     */
    public abstract void draw(Graphics g, int x, int y, int flags);
}
