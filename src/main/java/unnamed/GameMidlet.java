/*
 * Runs the game as a MIDlet: the first startApp builds the canvas and the engine, and each
 * startApp starts a new frame thread. pauseApp and destroyApp stop that thread by clearing loop,
 * which run checks on each pass. Each pass latches the keys, updates the scene under the canvas
 * lock, ends the MIDlet when the state is 3, repaints and sleeps so that a frame takes about 40
 * ms.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the engine once, shows the game canvas and runs the frame loop.
 */
public class GameMidlet extends MIDlet implements Runnable {
    Input input;
    /**
     * The thread that run compares itself with; clearing or replacing it ends the old loop after
     * its current pass.
     */
    private Thread loop;

    /** The number in text, or fallback when the text is no number. */
    public static int parseInt(final String text, final int fallback) {
        try {
            return Integer.parseInt(text);
        }
        catch (final NumberFormatException e) {
            return fallback;
        }
    }

    protected void startApp() {
        // Only the first start builds these; a start after a pause reuses them.
        if (this.input == null) {
            this.input = new Input();
            new GameEngine(this).setLanguage(20480);
        }
        Display.getDisplay(this).setCurrent(this.input);
        this.loop = new Thread(this);
        this.loop.start();
    }

    protected void pauseApp() {
        this.loop = null;
    }

    protected void destroyApp(final boolean unconditional) {
        this.loop = null;
        GameEngine.instance.closeSounds();
    }

    public void run() {
        final Thread self = Thread.currentThread();
        while (this.loop == self) {
            final long start = System.currentTimeMillis();
            Input.latch();
            // A frame is never drawn half updated.
            synchronized (this.input) {
                GameEngine.instance.updateScene();
            }
            if (GameEngine.state == 3) {
                this.destroyApp(true);
                this.notifyDestroyed();
                return;
            }
            this.input.repaint();
            // Waits until the paint is done before the frame is timed.
            this.input.serviceRepaints();
            try {
                // Sleeps for what is left of 40 ms, at least 1 ms: 15 ms of work gives a 25 ms
                // sleep.
                Thread.sleep(Math.max(1, 40 - (System.currentTimeMillis() - start)));
            }
            catch (final InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }
}
