package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the menu screens and the play screen share: their layers, in depth order, the build and
 * load counters, the timers and the input.
 */
public class BaseScreen {
    public Board board;
    public int[] rect;
    public int[] spot;
    public Banner menu;
    public Banner hud;
    public int step;
    public int buildStep;
    public int tileStep;
    public int loadStage;
    public boolean loading;
    public int delta;
    public int frameTime;
    public long lastTime;
    public int activeTime;
    public int activeFrameTime;
    public int tick;
    /** Milliseconds since the screen began. */
    public int elapsed;
    public boolean paused;
    public Input input;
    public StringTable strings;
    public Board[] layers = new Board[0];

    public void init() {
        this.board = null;
        this.menu = null;
        this.hud = null;
        this.step = 0;
        this.buildStep = 0;
        this.tileStep = 0;
        this.loadStage = 0;
        this.loading = true;
        this.paused = false;
        this.layers = new Board[0];
        this.input = GameEngine.platform.input;
        this.strings = GameEngine.strings;
        // Init ends with finishLoad, so the clocks start at zero and earlier presses are dropped.
        this.finishLoad();
    }

    public void update() {
        this.advance();
    }

    /**
     * Does what update does; calling both in one frame advances twice.
     */
    public void dispatch() {
        this.advance();
    }

    private void advance() {
        this.delta = Engine.getDeltaTime();
        // delta is the engine timer's last frame time, 1 to 100 ms.
        this.elapsed += this.delta;
        ++this.tick;
        // Layers step in depth order.
        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i].step();
        }
    }

    /** Takes the string table in force, which the language menu may have changed. */
    public void prepare() {
        this.strings = GameEngine.strings;
    }

    /** Starts the screen's clocks and drops the keys pressed while it loaded. */
    public void finishLoad() {
        this.elapsed = 0;
        this.tick = 0;
        this.activeTime = 0;
        this.activeFrameTime = 0;
        this.lastTime = System.currentTimeMillis();
        this.clearSelection();
    }

    /** Adds a layer after the layers of the same or a lower depth. */
    public void addItem(final Board layer) {
        final Board[] grown = new Board[this.layers.length + 1];
        int i = this.layers.length;
        // Equal depths keep insertion order: depths 0, 2, 5 plus a 2 give 0, 2, new 2, 5.
        while (i > 0 && this.layers[i - 1].getDepth() > layer.getDepth()) {
            grown[i] = this.layers[i - 1];
            --i;
        }
        System.arraycopy(this.layers, 0, grown, 0, i);
        grown[i] = layer;
        // A new array each time, so a loop over the old one is not disturbed.
        this.layers = grown;
    }

    /** Forgets the keys pressed this frame, so that they do not act on a new menu. */
    public void clearSelection() {
        Input.clear();
    }

    public void resetCursor() {
        if (this.menu != null) {
            this.menu.selectIndex(0);
        }
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /** A screen draws over its layers here. */
    public void paint(final Graphics g) {
    }
}
