/*
 * Drives the menu screens of a started program with key presses. question waits for a loaded
 * screen whose menu is a TextMenu with the given header id. Host.menu instead waits for a list
 * whose first item id marks the screen: 2 for the main menu and 46 for the tutorials menu. choose
 * moves down from the top entry, where main menu entries are 0 game, 1 sound, 2 tutorials, 3 about
 * and 4 exit.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The menu screens, run with the keys a player presses. */
public class MenuTest {
    private static final int UP = Canvas.KEY_NUM2;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int LEFT = Canvas.KEY_NUM4;
    private static final int RIGHT = Canvas.KEY_NUM6;
    private static final int FIRE = Canvas.KEY_NUM5;

    private static boolean question(int header) {
        BaseScreen screen = Host.screen();
        return !screen.loading && screen.menu instanceof TextMenu && screen.menu.header == header;
    }

    /** Picks a main menu entry by its index. */
    private static void choose(GameMidlet midlet, int index) throws Exception {
        for (int i = 0; i < index; i++) {
            Host.press(midlet, DOWN);
        }
        Host.press(midlet, FIRE);
    }

    @Test
    public void theChosenLanguageGivesEveryLaterText() throws Exception {
        GameMidlet midlet = Host.start();
        Host.until(() -> !Host.screen().loading, 100);
        Host.press(midlet, Canvas.KEY_STAR);
        // Waits for the language list, whose first item is 11, and for the board's part 9 to reach
        // status 3 before taking keys.
        Host.until(() -> Host.menu(11) && Host.screen().board.getStatus(9) == 3, 200);
        // Down, up, down ends one entry below the first, the German table the assertions expect.
        Host.press(midlet, DOWN);
        Host.press(midlet, UP);
        Host.press(midlet, DOWN);
        // Key 13, the left soft key, confirms here as fire does.
        Host.press(midlet, -6);
        // Header 23 is the sound question.
        Host.until(() -> question(23), 200);
        assertEquals("Neues Spiel", GameEngine.strings.get(2));
        assertEquals("Möchtest du mit Ton spielen?", Host.screen().menu.text);
    }

    @Test
    public void theSoundQuestionTurnsSoundOnOrOff() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        assertFalse(GameEngine.soundOn);
        choose(midlet, 1);
        Host.until(() -> question(23), 200);
        Host.press(midlet, RIGHT);
        // Right selects the answer with id 32, which turns sound on.
        assertEquals(32, Host.screen().menu.getSelectedId());
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
        assertTrue(GameEngine.soundOn);
        // Menus use soundSet 1.
        assertEquals(1, GameEngine.soundSet);
        choose(midlet, 1);
        Host.until(() -> question(23), 200);
        Host.press(midlet, LEFT);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
        assertFalse(GameEngine.soundOn);
    }

    @Test
    public void theMainMenuOpensTheChosenEntry() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        choose(midlet, 0);
        Host.until(() -> Host.screen() instanceof GameScreen, 200);
        // mode 0 marks a game rather than a tutorial.
        assertEquals(0, Progress.mode);
    }

    @Test
    public void aboutShowsItsTextUntilFire() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        choose(midlet, 3);
        Host.until(() -> !Host.screen().loading && Host.screen().menu != null && Host.screen().menu.text != null, 200);
        Banner about = Host.screen().menu;
        assertEquals(GameEngine.strings.get(42), about.text);
        // The banner lies on box 0 of part 1, the play area.
        assertEquals(44, about.y);
        assertEquals(224, about.height);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
    }

    @Test
    public void exitEndsTheProgramOnYesOnly() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        choose(midlet, 4);
        Host.until(() -> question(7), 200);
        // Header 7 asks about leaving. Right then fire returns to the main menu with state 0,
        // while fire on the first answer sets state 3 at once.
        Host.press(midlet, RIGHT);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.menu(2), 200);
        assertEquals(0, GameEngine.state);
        choose(midlet, 4);
        Host.until(() -> question(7), 200);
        Host.press(midlet, FIRE);
        assertEquals(3, GameEngine.state);
    }

    @Test
    public void theTutorialsMenuStartsTheChosenKind() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        choose(midlet, 2);
        Host.until(() -> Host.menu(46), 200);
        // Down selects the second tutorial kind, so mode and demoKind are both 2.
        Host.press(midlet, DOWN);
        Host.press(midlet, FIRE);
        Host.until(() -> Host.screen() instanceof GameScreen, 200);
        assertEquals(2, Progress.mode);
        assertEquals(Boolean.TRUE, Host.get(Host.screen(), "demoMode"));
        assertEquals(2, Host.get(Host.screen(), "demoKind"));
    }

    @Test
    public void backInTheTutorialsMenuReturnsToTheMainMenu() throws Exception {
        GameMidlet midlet = Host.mainMenu();
        choose(midlet, 2);
        Host.until(() -> Host.menu(46), 200);
        // Entry 3 of the tutorials list goes back to the main menu.
        choose(midlet, 3);
        Host.until(() -> Host.menu(2), 200);
    }
}
