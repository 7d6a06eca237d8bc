package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame timer, and the drawing that the play screen puts over its board.
 */
public class Engine {
    /** Milliseconds of the last frame, at least 1 and at most 100. */
    public int elapsed;
    private long last;

    void tick() {
        final long now = System.currentTimeMillis();
        // The first tick, and the first after restart, counts 40 ms; a 250 ms stall counts 100, so
        // nothing jumps further than that.
        this.elapsed = (int)Math.min(Math.max(now - ((this.last == 0) ? now - 40 : this.last), 1), 100);
        this.last = now;
    }

    /** After a pause the time spent hidden is not a frame. */
    void restart() {
        this.last = 0;
    }

    public static int getDeltaTime() {
        // Reads the shared GameEngine.timer.
        return GameEngine.timer.elapsed;
    }

    public static void drawRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** No screen starts an effect of its own, so there is nothing to draw over the columns. */
    public static void drawEffects(final Graphics g) {
    }

    /** Screen 3 is the end of the program; the frame loop ends the MIDlet when it sees it. */
    public static void openScreen(final int screen) {
        GameEngine.state = screen;
    }
}
