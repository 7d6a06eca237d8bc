package unnamed;

/**
 * The high score, the tutorial chosen last, and the sound that marks the end of a game, a new
 * colour theme and leaving a game.
 */
public class Progress {
    public static int highScore;
    /** 0 for a game, 1 to 3 for the tutorial kinds. */
    public static int mode;

    /**
     * One sound, number 7, serves all three occasions.
     */
    public void play() {
        GameEngine.instance.playSound(7);
    }
}
