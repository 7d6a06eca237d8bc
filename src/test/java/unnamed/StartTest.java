/*
 * Starts the MIDlet through Host and waits for the first screen to finish loading before each
 * check. The tests cover what the intro draws, its move to menu 11 on a key or after its time runs
 * out, pause freezing its frame clock, and the random helper staying non-negative.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start: the MIDlet builds the engine, the intro shows and moves on. */
public class StartTest {
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking with 0xFFFFFF drops the alpha byte that getRGB returns, so only the RGB colour
        // is compared.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsTheIntro() throws Exception {
        Host.start();
        Host.until(() -> !Host.screen().loading, 100);
        assertTrue(Host.screen() instanceof StageScene);
        // Painting into an off-screen 240 by 320 image lets single pixels be read back.
        Image image = Image.createImage(240, 320);
        GameEngine.instance.paint(image.getGraphics());
        // The title of part 1 and the first of the seven squares at their spots.
        assertEquals(0xC04040, pixel(image, 120, 80));
        assertEquals(0xE04040, pixel(image, 30, 208));
        assertEquals("English", GameEngine.strings.get(11));
    }

    @Test
    public void introMovesOnAtAKey() throws Exception {
        GameMidlet midlet = Host.start();
        Host.until(() -> !Host.screen().loading, 100);
        Host.press(midlet, Canvas.KEY_STAR);
        Host.until(() -> Host.menu(11), 200);
        // An elapsed time under 5000 shows the menu came from the key and not from the timeout.
        assertTrue(Host.screen().elapsed < 5000);
    }

    @Test
    public void introMovesOnAfterFiveSeconds() throws Exception {
        Host.start();
        Host.until(() -> !Host.screen().loading, 100);
        Host.until(() -> Host.screen().elapsed >= 4900, 400);
        // At 4900 ms the intro must still be showing, and the next wait then reaches the menu.
        assertFalse(Host.menu(11));
        Host.until(() -> Host.menu(11), 200);
    }

    @Test
    public void pauseStopsTheFramesAndResumeGoesOn() throws Exception {
        Host.start();
        Host.until(() -> !Host.screen().loading, 100);
        GameEngine.instance.pause();
        int elapsed = Host.screen().elapsed;
        Host.frame();
        // A frame drawn while paused must leave elapsed unchanged.
        assertEquals(elapsed, Host.screen().elapsed);
        GameEngine.instance.resume();
        Host.frame();
        assertTrue(Host.screen().elapsed > elapsed);
    }

    @Test
    public void randomNumbersAreNeverNegative() {
        // Integer.MIN_VALUE is the one int whose negation overflows back to itself, so it is the
        // hardest input for the non-negative rule.
        GameEngine.random = new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        };
        assertTrue(GameEngine.nextRandom() >= 0);
    }
}
