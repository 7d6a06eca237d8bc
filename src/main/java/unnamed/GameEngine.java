package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameEngine {
    public static NumberParser platform;
    public static GameEngine instance;
    public static Scene scene;
    public static Progress sound;
    public static Engine score;
    public static int counter;
    public static int[] frameIds;
    private SpriteFrame[][] frames;
    public static int currentFrame;
    public static int level;
    public static int menuIndex;
    public static int state;
    public static Random random;
    public static TextRenderer textRenderer;
    public static Screen screen;
    private boolean running;
    public static boolean started;
    public static boolean menuActive;
    public static boolean menuShown;
    private Menu menu;
    
    public GameEngine(final NumberParser platform) {
        this.frames = null;
        GameEngine.platform = platform;
        GameEngine.sound = new Progress();
        GameEngine.score = new Engine();
        GameEngine.textRenderer = new TextRenderer();
        GameEngine.random = new Random(System.currentTimeMillis());
        GameEngine.instance = this;
        GameEngine.started = true;
        GameEngine.state = 0;
        this.running = false;
        GameEngine.menuActive = false;
        GameEngine.menuShown = false;
        GameEngine.menuIndex = -1;
    }
    
    public void updateScene() {
        // The scene is created on the first tick and updated on later ticks; nothing happens while
        // running is set.
        if (!this.running) {
            if (GameEngine.scene == null) {
                GameEngine.scene = new Scene();
            }
            else {
                GameEngine.scene.update();
            }
        }
    }
    
    public void selectFrame(final int n) {
        if (this.frames == null || this.frames[n] == null) {
            this.loadFrame(n);
        }
        // Glyphs are swapped only when the selected frame set changes, so a repeat call costs
        // nothing.
        if (GameEngine.currentFrame != GameEngine.frameIds[n]) {
            GameEngine.currentFrame = GameEngine.frameIds[n];
            GameEngine.textRenderer.setGlyphs(this.frames[n]);
        }
    }
    
    public void loadFrame(final int n) {
        final int[] array = { 18432, 18434, 18433 };
        if (GameEngine.frameIds == null) {
            GameEngine.frameIds = new int[array.length];
        }
        if (this.frames == null) {
            this.frames = new SpriteFrame[array.length][];
        }
        // A slot is reloaded only when its id differs, so releaseFrame's -1 forces a reload.
        if (GameEngine.frameIds[n] != array[n]) {
            this.frames[n] = null;
            GameEngine.frameIds[n] = array[n];
            this.frames[n] = Assets.loadFrames(GameEngine.frameIds[n]);
            Assets.releaseCache();
        }
    }
    
    public void releaseFrame(final int n) {
        if (this.frames[n] != null) {
            this.frames[n] = null;
        }
        GameEngine.frameIds[n] = -1;
    }
    
    public static int nextRandom() {
        return GameEngine.random.nextInt() >>> 1;
    }
    
    public void pause() {
        this.running = true;
        if (GameEngine.scene != null) {
            GameEngine.scene.pause();
        }
    }
    
    public void setLevel(final int level) {
        GameEngine.level = level;
        GameEngine.screen = Assets.loadScreen(GameEngine.level);
        Assets.releaseCache();
    }
    
    public void resume() {
        this.running = false;
        if (GameEngine.scene != null) {
            GameEngine.scene.resume();
        }
    }
    
    public void paint(final Graphics graphics) {
        if (GameEngine.scene != null) {
            GameEngine.scene.paint(graphics);
        }
    }
    
    public void openMenu(final int n) {
        // The layout is chosen only when the menu is built; a later call with another n only
        // changes menuIndex.
        if (this.menu == null) {
            this.menu = new MenuView(GameEngine.platform, 10);
            switch (n) {
                case 0: {
                    this.menu.load(0, 19461, 1, 0);
                    this.menu.load(1, 19462, 1, 0);
                    this.menu.load(2, 19457, 1, 0);
                    this.menu.load(3, 19463, 1, 0);
                    this.menu.load(4, 19460, 1, 0);
                    // Entry 5 is the only one loaded with -1 instead of 1.
                    this.menu.load(5, 19458, -1, 0);
                    this.menu.load(6, 19459, 1, 0);
                    this.menu.load(7, 19456, 1, 0);
                    break;
                }
                case 1: {
                    this.menu.load(0, 19462, 1, 0);
                    this.menu.load(1, 19457, 1, 0);
                    break;
                }
            }
            Assets.releaseCache();
            GameEngine.menuActive = true;
            GameEngine.menuShown = false;
        }
        GameEngine.menuIndex = n;
    }
    
    public void showMenu() {
        if (GameEngine.menuActive && !GameEngine.menuShown) {
            this.menu.play(0, 0);
            GameEngine.menuShown = true;
        }
    }
    
    public void showMenuItem(final int n) {
        // The menu is stopped first so that play is not called on a menu that is already playing.
        this.hideMenu();
        if (GameEngine.menuActive) {
            this.menu.play(0, n);
            GameEngine.menuShown = true;
        }
    }
    
    public void hideMenu() {
        if (GameEngine.menuActive && GameEngine.menuShown) {
            this.menu.stop(0);
            GameEngine.menuShown = false;
        }
    }
    
    public void closeMenu() {
        if (this.menu != null) {
            this.menu.shutdown();
            this.menu = null;
            GameEngine.menuActive = false;
            GameEngine.menuIndex = -1;
        }
    }
    
    public void updateMenu(final int n) {
        if (GameEngine.menuActive) {
            // A different index rebuilds the menu, while the same index only shows it again if it
            // is hidden.
            if (n != GameEngine.menuIndex) {
                this.closeMenu();
                this.openMenu(n);
            }
            else if (!GameEngine.menuShown) {
                this.showMenu();
            }
        }
    }
}
