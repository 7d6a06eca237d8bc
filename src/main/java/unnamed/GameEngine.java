/*
 * Holds the game's shared runtime state in static fields and drives one scene, one set of font
 * frames and one sound player. The constructor publishes itself as instance and creates the
 * Progress, Engine, TextRenderer and a time-seeded Random. updateScene builds the Scene on demand
 * and paint forwards to it. Fonts are loaded per slot into frames and frameIds and handed to the
 * text renderer by selectFont. Sounds go through a MediaSoundPlayer that openSounds creates and
 * closeSounds shuts down, with soundOn and soundPlaying guarding each play and stop call.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameEngine {
    public static GameMidlet platform;
    public static GameEngine instance;
    public static Scene scene;
    public static Progress sound;
    public static Engine timer;
    public static int counter;
    /**
     * Resource id loaded in each font slot, parallel to frames; -1 marks a slot emptied by
     * releaseFont. currentFrame holds the id last handed to the text renderer.
     */
    public static int[] frameIds;
    private SpriteFrame[][] frames;
    public static int currentFrame;
    public static int language;
    public static int soundSet;
    public static int state;
    public static Random random;
    public static TextRenderer textRenderer;
    public static StringTable strings;
    private boolean paused;
    public static boolean started;
    public static boolean soundOn;
    public static boolean soundPlaying;
    private SoundPlayer player;
    
    public GameEngine(final GameMidlet platform) {
        this.frames = null;
        GameEngine.platform = platform;
        GameEngine.sound = new Progress();
        GameEngine.timer = new Engine();
        GameEngine.textRenderer = new TextRenderer();
        GameEngine.random = new Random(System.currentTimeMillis());
        GameEngine.instance = this;
        GameEngine.started = true;
        GameEngine.state = 0;
        this.paused = false;
        GameEngine.soundOn = false;
        GameEngine.soundPlaying = false;
        // -1 means no sound set is open; updateSounds compares the requested set against this
        // value.
        GameEngine.soundSet = -1;
    }
    
    public void updateScene() {
        // The scene is created on the first tick and updated on later ticks; nothing happens while
        // paused is set.
        if (!this.paused) {
            if (GameEngine.scene == null) {
                GameEngine.scene = new Scene();
            }
            else {
                GameEngine.scene.update();
            }
        }
    }
    
    /**
     * Loads slot n if needed, then calls setGlyphs only when the slot's id differs from
     * currentFrame, so selecting the same font again does no work. n indexes loadFont's
     * three-entry table, so only 0, 1 and 2 are valid.
     */
    public void selectFont(final int n) {
        if (this.frames == null || this.frames[n] == null) {
            this.loadFont(n);
        }
        if (GameEngine.currentFrame != GameEngine.frameIds[n]) {
            GameEngine.currentFrame = GameEngine.frameIds[n];
            GameEngine.textRenderer.setGlyphs(this.frames[n]);
        }
    }
    
    public void loadFont(final int n) {
        // One resource id per font slot; frameIds and frames are sized from this table.
        final int[] array = { 18432, 18434, 18433 };
        if (GameEngine.frameIds == null) {
            GameEngine.frameIds = new int[array.length];
        }
        if (this.frames == null) {
            this.frames = new SpriteFrame[array.length][];
        }
        // A slot is reloaded only when its id differs, so releaseFont's -1 forces a reload.
        if (GameEngine.frameIds[n] != array[n]) {
            this.frames[n] = null;
            GameEngine.frameIds[n] = array[n];
            this.frames[n] = Assets.loadFrames(GameEngine.frameIds[n]);
            // releaseCache follows each load here, as it also does in setLanguage and openSounds.
            Assets.releaseCache();
        }
    }
    
    /**
     * frames and frameIds are allocated only in loadFont, so calling this before any font has
     * loaded throws NullPointerException.
     */
    public void releaseFont(final int n) {
        if (this.frames[n] != null) {
            this.frames[n] = null;
        }
        GameEngine.frameIds[n] = -1;
    }
    
    public static int nextRandom() {
        // The unsigned shift drops the sign bit, so the result lies in 0 to 2^31 - 1 and callers
        // can use % for an index without getting a negative remainder.
        return GameEngine.random.nextInt() >>> 1;
    }
    
    /**
     * Setting paused makes updateScene skip the scene until resume clears it.
     */
    public void pause() {
        this.paused = true;
        if (GameEngine.scene != null) {
            GameEngine.scene.pause();
        }
    }
    
    /**
     * Replaces the shared string table with the one for the given language.
     */
    public void setLanguage(final int language) {
        GameEngine.language = language;
        GameEngine.strings = Assets.loadStrings(GameEngine.language);
        Assets.releaseCache();
    }
    
    public void resume() {
        this.paused = false;
        if (GameEngine.scene != null) {
            GameEngine.scene.resume();
        }
    }
    
    public void paint(final Graphics graphics) {
        if (GameEngine.scene != null) {
            GameEngine.scene.paint(graphics);
        }
    }
    
    public void openSounds(final int n) {
        // The sounds are chosen only when the player is built; a later call with another n only
        // changes soundSet.
        if (this.player == null) {
            // Set 0 loads slots 0 to 7 and set 1 only slots 0 and 1; the player is built with 10
            // as its second argument.
            this.player = new MediaSoundPlayer(GameEngine.platform, 10);
            switch (n) {
                case 0: {
                    this.player.load(0, 19461, 1, 0);
                    this.player.load(1, 19462, 1, 0);
                    this.player.load(2, 19457, 1, 0);
                    this.player.load(3, 19463, 1, 0);
                    this.player.load(4, 19460, 1, 0);
                    this.player.load(5, 19458, -1, 0);
                    this.player.load(6, 19459, 1, 0);
                    this.player.load(7, 19456, 1, 0);
                    break;
                }
                case 1: {
                    this.player.load(0, 19462, 1, 0);
                    this.player.load(1, 19457, 1, 0);
                    break;
                }
            }
            Assets.releaseCache();
            // soundPlaying starts out false, so the next startSound or updateSounds call plays
            // sound 0.
            GameEngine.soundOn = true;
            GameEngine.soundPlaying = false;
        }
        GameEngine.soundSet = n;
    }
    
    /**
     * Starts sound 0 through play(0, 0). The soundPlaying check keeps a second call from starting
     * it again while it is already running.
     */
    public void startSound() {
        if (GameEngine.soundOn && !GameEngine.soundPlaying) {
            this.player.play(0, 0);
            GameEngine.soundPlaying = true;
        }
    }
    
    public void playSound(final int n) {
        // The channel is stopped first so that play is not called on a sound that is already
        // playing.
        this.stopSound();
        if (GameEngine.soundOn) {
            this.player.play(0, n);
            GameEngine.soundPlaying = true;
        }
    }
    
    public void stopSound() {
        if (GameEngine.soundOn && GameEngine.soundPlaying) {
            this.player.stop(0);
            GameEngine.soundPlaying = false;
        }
    }
    
    /**
     * Clearing player lets the next openSounds build a fresh one. soundSet returns to -1, so
     * updateSounds sees any later set as a change.
     */
    public void closeSounds() {
        if (this.player != null) {
            this.player.shutdown();
            this.player = null;
            GameEngine.soundOn = false;
            GameEngine.soundSet = -1;
        }
    }
    
    /**
     * Does nothing while soundOn is false, so it never opens a sound set that openSounds has not
     * opened first.
     */
    public void updateSounds(final int n) {
        if (GameEngine.soundOn) {
            // A different set rebuilds the player, while the same set only starts its first sound
            // again if it is stopped.
            if (n != GameEngine.soundSet) {
                this.closeSounds();
                this.openSounds(n);
            }
            else if (!GameEngine.soundPlaying) {
                this.startSound();
            }
        }
    }
}
