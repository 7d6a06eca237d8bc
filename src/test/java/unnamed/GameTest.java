/*
 * Plays the game through real key codes sent to the MIDlet by Host. Each test reaches the main
 * menu, starts a game and then moves one frame per key, waiting with until on the play screen's
 * phase and subState. Checks read the play screen's private fields by reflection and treat its
 * eight columns as Grid objects, of which columns 2 to 5 are in play.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A game on the play screen, run with the keys a player presses. */
public class GameTest {
    private static final int LEFT = Canvas.KEY_NUM4;
    private static final int RIGHT = Canvas.KEY_NUM6;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int FIRE = Canvas.KEY_NUM5;
    private GameMidlet midlet;

    private GameScreen game() {
        return (GameScreen) Host.screen();
    }

    private Grid tile(int i) throws Exception {
        return ((Grid[]) Host.get(game(), "tiles"))[i];
    }

    private int field(String name) throws Exception {
        return (Integer) Host.get(game(), name);
    }

    private void newGame() throws Exception {
        midlet = Host.mainMenu();
        Host.press(midlet, FIRE);
        // The game counts as started once the play screen reaches phase 1.
        Host.until(() -> Host.screen() instanceof GameScreen && game().phase == 1, 400);
    }

    /** Runs frames until the player may move again. */
    private void settle() throws Exception {
        Host.until(() -> game().phase == 1 && game().subState == 0, 800);
    }

    @Test
    public void aNewGameFillsTheColumnsInPlay() throws Exception {
        newGame();
        for (int i = 0; i < 8; i++) {
            boolean inPlay = i >= 2 && i < 6;
            assertEquals(inPlay, tile(i).isInPlay());
            // A new game leaves 5 empty slots in each column in play and all 7 empty in the rest.
            assertEquals(inPlay ? 5 : 7, tile(i).countEmpty());
        }
        assertEquals(2, field("cursor"));
        assertEquals(6, field("moves"));
        assertEquals(13, game().board.getStatus(9));
    }

    @Test
    public void theCursorWrapsOverTheColumnsInPlay() throws Exception {
        newGame();
        Host.press(midlet, LEFT);
        // Left from column 2 wraps to 5, the last column in play, and right from 5 wraps back to
        // 2.
        assertEquals(5, field("cursor"));
        Host.press(midlet, RIGHT);
        assertEquals(2, field("cursor"));
        Host.press(midlet, RIGHT);
        assertEquals(3, field("cursor"));
    }

    @Test
    public void aRunIsPickedPreviewedAndDropped() throws Exception {
        newGame();
        // Read before the pick: the length of column 2's trailing run and its group.
        int run = tile(2).countGroup();
        int group = tile(2).getLastGroup();
        Host.press(midlet, FIRE);
        // subState 1 means a run is held.
        assertEquals(1, game().subState);
        Host.press(midlet, RIGHT);
        // The preview over column 3 shows the run in phase 3, the lifted look.
        assertEquals(group * 6 + 4, tile(3).states[2]);
        Host.press(midlet, FIRE);
        settle();
        // The whole run leaves column 2 and lands on column 3, and one move is spent.
        assertEquals(5 + run, tile(2).countEmpty());
        assertEquals(5 - run, tile(3).countEmpty());
        assertEquals(group, tile(3).getLastGroup());
        assertEquals(5, field("moves"));
        assertEquals(11, game().board.getStatus(9));
    }

    @Test
    public void aDropOnItsOwnColumnCancelsThePick() throws Exception {
        newGame();
        Host.press(midlet, FIRE);
        // Fire twice on column 2 picks a run and drops it where it was, so nothing moves and no
        // move is spent.
        Host.press(midlet, FIRE);
        settle();
        assertEquals(5, tile(2).countEmpty());
        assertEquals(6, field("moves"));
    }

    @Test
    public void endingTheRoundScoresTheRunsAndRefills() throws Exception {
        newGame();
        // Key 13, the left soft key, ends the round at once.
        Host.press(midlet, -6);
        Host.until(() -> game().phase == 2, 50);
        settle();
        int score = field("score");
        assertTrue(score > 0);
        assertEquals(score, Progress.highScore);
        assertTrue(field("stepTime") > 0);
        // The round's points reach the high score, while the move count is back at 6.
        assertEquals(6, field("moves"));
        for (int i = 2; i < 6; i++) {
            assertTrue(tile(i).countEmpty() < 7);
        }
    }

    @Test
    public void anOverflowEndsTheGameAndFireStartsANewOne() throws Exception {
        newGame();
        for (int i = 2; i < 6; i++) {
            for (int u = 0; u < 5; u++) {
                // Five single units per column in play, with groups alternating 6 and 7, fill all
                // 5 empty slots, so ending the round overflows.
                tile(i).spawnUnits(1, 6 + u % 2);
            }
        }
        // Waits for column 2's units to settle before the round is ended.
        Host.until(() -> tile(2).isClear(), 100);
        Host.press(midlet, -6);
        Host.until(() -> game().phase == 4 && game().subState == 7, 800);
        // The doors close.
        Host.until(() -> game().board.getStatus(2) == 3 && game().board.getStatus(3) == 7, 50);
        Host.press(midlet, FIRE);
        settle();
        // Fire after the game ends starts afresh, with score 0 and column 2 back to 5 empty slots.
        assertEquals(0, field("score"));
        assertEquals(5, tile(2).countEmpty());
    }

    @Test
    public void aFullStepMovesOnAndEveryFifthChangesTheTheme() throws Exception {
        newGame();
        // Step 4 and 7999 of step time let this round complete the step. Step 5, a multiple of
        // five, then brings colour index 1 and speed 1, and stepTime goes back to 0.
        Host.set(game(), "step", 4);
        Host.set(game(), "stepTime", 7999);
        Host.press(midlet, -6);
        // Phase 5 and then phase 6 pass before play resumes.
        Host.until(() -> game().phase == 5, 800);
        Host.until(() -> game().phase == 6, 800);
        settle();
        assertEquals(5, field("step"));
        assertEquals(1, field("colorIndex"));
        assertEquals(1, field("speed"));
        assertEquals(0, field("stepTime"));
        assertEquals(3, ((Board) Host.get(game(), "overlay")).getStatus(0));
    }

    @Test
    public void thePauseMenuResumesOrLeaves() throws Exception {
        newGame();
        // Holding -7 for a frame pauses the game and suspends the columns. Fire on the first entry
        // resumes, and the second entry leaves for the main menu.
        Host.hold(midlet, -7);
        assertTrue((Boolean) Host.get(game(), "paused"));
        assertFalse(tile(2).isActive());
        Host.press(midlet, FIRE);
        assertFalse((Boolean) Host.get(game(), "paused"));
        assertTrue(tile(2).isActive());
        Host.hold(midlet, -7);
        Host.press(midlet, DOWN);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
    }

    @Test
    public void withSoundOnAGameTakesItsOwnSounds() throws Exception {
        midlet = Host.mainMenu();
        // Sound is first turned on from the main menu. Menus use soundSet 1, and starting a game
        // switches it to 0.
        Host.press(midlet, DOWN);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.screen().menu instanceof TextMenu, 200);
        Host.press(midlet, RIGHT);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
        assertEquals(1, GameEngine.soundSet);
        // KEY_NUM2 moves up from the sound entry back to the first entry.
        Host.press(midlet, Canvas.KEY_NUM2);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.screen() instanceof GameScreen, 200);
        assertEquals(0, GameEngine.soundSet);
        assertTrue(GameEngine.soundOn);
    }
}
