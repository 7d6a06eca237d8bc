package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: a windowless MicroEmulator device, and the program started as the host starts it. */
final class Host {
    /**
     * The device is built only once: DeviceFactory keeps it statically for every later test.
     */
    private static boolean device;

    /**
     * Synchronized so that two threads cannot build it twice.
     */
    static synchronized void device() throws Exception {
        if (device) {
            return;
        }
        // No window: repaint requests are ignored and there is no display image.
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();

            private final DisplayComponent component = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public void removeDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public MutableImage getDisplayImage() {
                    return null;
                }

                public void repaintRequest(int x, int y, int w, int h) {
                }
            };

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test class path.
                return Host.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Refuses every platform request.
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, Host.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        device = true;
    }

    /** Starts the MIDlet; the frame loop is left to the test, one frame() at a time. */
    static GameMidlet start() throws Exception {
        device();
        // Engine statics outlive a test, so they are reset before a new MIDlet starts.
        GameEngine.instance = null;
        GameEngine.scene = null;
        GameEngine.state = 0;
        Progress.highScore = 0;
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        // Pausing stops the MIDlet's own loop, so only frame() moves the game on.
        midlet.pauseApp();
        // The loop thread ends after the frame it is in.
        Thread.sleep(100);
        // Drops any key left from the start.
        Input.clear();
        frame();
        return midlet;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** One frame of the frame loop, about 20 ms after the last. */
    static void frame() throws Exception {
        Thread.sleep(20);
        // Input is latched before the update, so a key pressed and released since the last frame
        // is still seen.
        Input.latch();
        GameEngine.instance.updateScene();
    }

    /** Runs frames until the condition holds; fails after the given number of frames. */
    static void until(Condition condition, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            // Checked before each frame, so a condition that already holds runs no frame.
            if (condition.holds()) {
                return;
            }
            frame();
        }
        // An AssertionError makes JUnit report a failure, not an error.
        throw new AssertionError("not reached in " + frames + " frames");
    }

    /** Presses and lets go of a phone key, then runs the frame that sees it. */
    static void press(GameMidlet midlet, int code) throws Exception {
        // Released before the frame; the latch still hands the press to that frame.
        midlet.input.keyPressed(code);
        midlet.input.keyReleased(code);
        frame();
    }

    /** Holds a phone key down for one frame. */
    static void hold(GameMidlet midlet, int code) throws Exception {
        midlet.input.keyPressed(code);
        frame();
        // Released only after the frame, so that frame sees the key held down.
        midlet.input.keyReleased(code);
    }

    static BaseScreen screen() {
        return GameEngine.scene.screen;
    }

    /** True once a loaded menu screen shows the menu with these item ids first. */
    static boolean menu(int firstItem) {
        BaseScreen screen = screen();
        // A screen still loading may show an old menu, so loading is checked first.
        return screen instanceof StageScene && !screen.loading && screen.menu != null && screen.menu.count > 0 && screen.menu.items[0] == firstItem;
    }

    /** Starts the program and goes through the intro and the first-start questions to the main menu. */
    static GameMidlet mainMenu() throws Exception {
        GameMidlet midlet = start();
        until(() -> !screen().loading, 100);
        press(midlet, javax.microedition.lcdui.Canvas.KEY_STAR);
        // The language menu begins with item 11, and its board part 9 reaching status 3 means it
        // can take keys.
        until(() -> menu(11) && screen().board.getStatus(9) == 3, 200);
        press(midlet, javax.microedition.lcdui.Canvas.KEY_NUM5);
        until(() -> screen().menu instanceof TextMenu, 200);
        // Fire takes the default answer to the sound question, which leaves sound off.
        press(midlet, javax.microedition.lcdui.Canvas.KEY_NUM5);
        until(() -> menu(2), 200);
        return midlet;
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not in its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        // Lets private fields be read.
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Field.set unboxes an Integer into an int field.
        field.set(target, value);
    }
}
