/*
 * Drives the tutorials menu with Host key presses, starts one of the three entries, and watches
 * subState climb to a final step and wrap back to zero to show the script loops. Each test checks
 * the score or moves left behind, then presses fire to get back to menu 46. tutorial stores the
 * midlet field that the later key presses use, so it must run first.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The three tutorials play by themselves and loop until fire. */
public class TutorialTest {
    private GameMidlet midlet;

    private GameScreen game() {
        return (GameScreen) Host.screen();
    }

    /** Starts a tutorial from the tutorials menu and waits until its script runs. */
    private void tutorial(int entry) throws Exception {
        midlet = Host.mainMenu();
        // Two presses of 8 and then 5 open menu 46, and entry more presses of 8 then move down to
        // the chosen tutorial, with none for entry 0.
        Host.press(midlet, Canvas.KEY_NUM8);
        Host.press(midlet, Canvas.KEY_NUM8);
        Host.press(midlet, Canvas.KEY_NUM5);
        Host.until(() -> Host.menu(46), 200);
        for (int i = 0; i < entry; i++) {
            Host.press(midlet, Canvas.KEY_NUM8);
        }
        Host.press(midlet, Canvas.KEY_NUM5);
        Host.until(() -> Host.screen() instanceof GameScreen && game().phase == 7, 400);
    }

    /** Runs the script past the given step and back to its start. */
    private void loops(int lastStep) throws Exception {
        // For loops(13), subState reaches 13 or more, drops to 0, then rises again, which is one
        // full loop.
        Host.until(() -> game().subState >= lastStep, 800);
        Host.until(() -> game().subState == 0, 100);
        Host.until(() -> game().subState > 0, 100);
    }

    private void fireLeavesForTheTutorialsMenu() throws Exception {
        Host.press(midlet, Canvas.KEY_NUM5);
        Host.until(() -> Host.menu(46), 200);
    }

    @Test
    public void movingARunPicksMovesAndDrops() throws Exception {
        tutorial(0);
        assertEquals(6, Host.get(game(), "moves"));
        loops(13);
        // moves is still 6 after a whole loop and score stays 0, so each round starts from the
        // same board.
        assertEquals(6, Host.get(game(), "moves"));
        assertEquals(0, Host.get(game(), "score"));
        // The pause key does nothing in a tutorial.
        Host.hold(midlet, -7);
        assertFalse((Boolean) Host.get(game(), "paused"));
        fireLeavesForTheTutorialsMenu();
    }

    @Test
    public void scoringADropScoresAndRebuilds() throws Exception {
        tutorial(1);
        Host.until(() -> game().subState == 13, 800);
        // Once step 13 is reached the score must rise, and the 0 checked after the loop shows the
        // rebuild clears it.
        Host.until(() -> (Integer) Host.get(game(), "score") > 0, 400);
        loops(17);
        assertEquals(0, Host.get(game(), "score"));
        fireLeavesForTheTutorialsMenu();
    }

    @Test
    public void scoringTheColumnsRefillsAndRebuilds() throws Exception {
        tutorial(2);
        Host.until(() -> game().subState == 5, 800);
        // The score is already above zero by step 5, before the loop wraps around.
        assertTrue((Integer) Host.get(game(), "score") > 0);
        loops(10);
        fireLeavesForTheTutorialsMenu();
    }
}
