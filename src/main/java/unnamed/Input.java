package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and its keys. Key ids: 14 up, 17 down, 15 left, 16 right, 18 fire, 13 the
 * left soft key and #, 12 the right soft key (pause), 21 *.
 */
public class Input extends Canvas {
    private static int pending;
    private static int pressed;
    private static int held;

    public Input() {
        this.setFullScreenMode(true);
    }

    private int key(final int code) {
        switch (code) {
            // Number keys are matched first, so these codes never reach getGameAction.
            case KEY_NUM2:
                return 14;
            case KEY_NUM8:
                return 17;
            case KEY_NUM4:
                return 15;
            case KEY_NUM6:
                return 16;
            case KEY_NUM5:
                return 18;
            case KEY_POUND:
            case -6:
                return 13;
            case -7:
                return 12;
            case KEY_STAR:
                return 21;
        }
        switch (this.getGameAction(code)) {
            case UP:
                return 14;
            case DOWN:
                return 17;
            case LEFT:
                return 15;
            case RIGHT:
                return 16;
            case FIRE:
                return 18;
        }
        // Codes with no key id are ignored.
        return -1;
    }

    protected void keyPressed(final int code) {
        final int key = this.key(code);
        if (key >= 0) {
            // Key events and latch run on different threads; both lock Input.class.
            synchronized (Input.class) {
                // Each id is one bit, so ids must stay below 32.
                Input.pending |= 1 << key;
                Input.held |= 1 << key;
            }
        }
    }

    protected void keyReleased(final int code) {
        final int key = this.key(code);
        if (key >= 0) {
            synchronized (Input.class) {
                // Release clears only held; a tap between two frames is still pressed in the next
                // one.
                Input.held &= ~(1 << key);
            }
        }
    }

    /** Called once a frame: the keys pressed since the last frame become this frame's. */
    static synchronized void latch() {
        Input.pressed = Input.pending;
        Input.pending = 0;
    }

    static synchronized void clear() {
        Input.pressed = 0;
        Input.pending = 0;
    }

    /** True when the key was pressed since the last frame. */
    public static boolean isKeyPressed(final int key) {
        return (Input.pressed & 1 << key) != 0;
    }

    /** True while the key is down, and in the frame of a press that was let go before it. */
    public static boolean isHeld(final int key) {
        return ((Input.held | Input.pressed) & 1 << key) != 0;
    }

    /** Switches to another screen: 3 and 5 the main and tutorials menus, 11 a game, 10 a tutorial. */
    public static void changeScreen(final int screen) {
        GameEngine.scene.change(screen);
    }

    /**
     * Locks the canvas, as the frame loop does around updateScene.
     */
    protected synchronized void paint(final Graphics g) {
        GameEngine.instance.paint(g);
    }

    protected void showNotify() {
        GameEngine.instance.resume();
    }

    /**
     * Hiding pauses the engine; showing the canvas again resumes it.
     */
    protected void hideNotify() {
        GameEngine.instance.pause();
    }
}
