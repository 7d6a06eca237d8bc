/*
 * Holds one screen at a time, either a menu stage or the play screen, and drives it once a frame.
 * A change request is only stored, and it is applied at the start of the next update, so the old
 * screen finishes its frame first. A menu stage is built one step a frame while loading, and it
 * takes input only after its grids, base menu and preparation are done. Painting clears the clip,
 * paints the screen's layers, and then paints the screen itself once it is loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the current screen: a menu screen (StageScene) or the play screen (GameScreen).
 */
public class Scene {
    public Engine timer;
    BaseScreen screen;
    private StageScene stage;
    private GameScreen game;
    /**
     * 0 means no switch is pending, so screen 0 can never be requested.
     */
    private int next;

    public Scene() {
        this.timer = GameEngine.timer;
        this.open(1);
    }

    /** Switches screens at the start of the next frame: 10 a tutorial, 11 a game, else a menu. */
    void change(final int screen) {
        this.next = screen;
    }

    private void open(final int screen) {
        if (screen == 10 || screen == 11) {
            this.stage = null;
            this.game = new GameScreen();
            this.game.setDemoMode(screen == 10);
            this.screen = this.game;
            GameEngine.instance.updateSounds(0);
        }
        else {
            this.game = null;
            this.stage = new StageScene(screen);
            this.screen = this.stage;
            GameEngine.instance.updateSounds(1);
        }
        this.screen.init();
    }

    public void update() {
        if (this.next != 0) {
            this.open(this.next);
            this.next = 0;
        }
        this.timer.tick();
        if (this.game != null) {
            this.game.update();
        }
        else if (!this.stage.loading) {
            this.stage.dispatch();
        }
        else {
            // The board is built one step a frame until step is back to 0.
            this.stage.update();
            // These calls run once, in the frame the build ends and in this order. loading is
            // cleared last, so dispatch does not start until all of them are done.
            if (this.stage.step == 0) {
                this.stage.initGrids();
                this.stage.initBaseMenu();
                this.stage.prepare();
                this.stage.finishLoad();
                this.stage.loading = false;
            }
        }
    }

    public void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        for (int i = 0; i < this.screen.layers.length; ++i) {
            this.screen.layers[i].paint(g);
        }
        if (!this.screen.loading) {
            this.screen.paint(g);
        }
    }

    public void pause() {
        if (!this.screen.loading) {
            this.screen.pause();
        }
    }

    public void resume() {
        this.timer.restart();
        this.screen.resume();
    }
}
