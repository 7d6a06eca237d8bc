/*
 * Runs one play session of a column puzzle on a shared scratch array and board inherited from the
 * superclass. update() first builds the scene over several frames (buildScene, buildTiles,
 * buildHud, then prepare and finishLoad). After that, each frame goes either to the pause menu or
 * to updateGame, which advances a two-level state machine. phase picks the stage (setup, input,
 * scoring, spawning, game over, step transition, theme change, demo), and subState orders the
 * steps inside it, many of which wait until isBusy() is false. Drops use up moves, scoring adds to
 * stepTime, and once stepTime reaches the current step's threshold advanceStep raises step, speed
 * and difficulty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
    // Theme sprite ids, one pair per colour theme
    private int[] spriteFramesX = { 6165, 6164, 6167, 6166, 6168, 6169, 6170, 6171, 6172, 6173 };
    /**
     * Must be at least as long as spriteFramesX, because phase 6 takes colorIndex modulo
     * spriteFramesX.length and then indexes this array with it as well.
     */
    private int[] spriteFramesY = { 6150, 6149, 6152, 6151, 6153, 6154, 6155, 6156, 6157, 6158 };

    // Game state
    public int phase = 0;
    public int subState = 0;
    /**
     * Set in phase 6 to step / 5 % 10. The backdrop and part 0 use colorIndex / 2 % 5, so two
     * consecutive themes share a backdrop; for example colorIndex 6 and 7 both use backdrop 3.
     */
    private int colorIndex;
    private int score;
    /**
     * Starts at 2 in setup, rises by one every 50 steps and is capped at 4. It is passed as the
     * first argument to spawnRandom, except in phase 3, where 4 is used when every in-play column
     * reports countEmpty 7.
     */
    private int difficulty;
    /**
     * Completed steps. step % 5 sets both the stepTime threshold, 1000 * (step % 5 + 4), and the
     * column span in activateRow. For example, step 7 gives 7 % 5 = 2, a threshold of 6000 and
     * columns 1 to 6.
     */
    private int step;
    /**
     * Drops left before scoring. Set to 6 for a normal round; each committed drop lowers it by one
     * and sets board part 9's animation to moves * 2. When it reaches 0, handleInput sends play to
     * phase 2.
     */
    private int moves;
    /**
     * Rises by one on every fifth completed step, capped at 8, and is passed as the second
     * argument to spawnRandom. Setup resets it to 0.
     */
    private int speed;
    /**
     * Accumulated from every in-play column's getBonus() after a scoring pass, and compared with
     * the step threshold in advanceStep. It also sets how far part 10 has moved from its
     * full-width position.
     */
    private int stepTime;

    // Grid columns
    private Grid[] tiles;

    // Popup effect board
    private Board overlay;

    // Cursor and drag state
    private int cursor;
    /**
     * Column whose group is being carried. Setup sets it to -1 before play; a pick-up overwrites
     * it.
     */
    private int dragFrom;
    /**
     * Column where a drop was committed. It is read one subState later, when spawnUnits adds the
     * carried cells there once isBusy() is false.
     */
    private int dropTo;
    /**
     * Value returned by getLastGroup() for the source column at pick-up. It is passed to fillCells
     * for the preview and to spawnUnits on the drop.
     */
    private int dragKind;
    /**
     * Cells being carried. At pick-up it is the source's countGroup(). Over another column it
     * becomes min(countGroup, countEmpty of that column): a group of 3 over a column with 2 empty
     * cells carries 2. Back on the source it is the full group again.
     */
    private int dragPos;

    /**
     * Holds the IconMenu created in buildHud, with ids 36 and 41. It stays inactive until pause()
     * shows it.
     */
    private Banner menu;
    /**
     * Set by pause() and cleared by any confirm in handlePauseInput. While it is set, update()
     * routes input to the menu and stops adding to activeTime and activeFrameTime.
     */
    private boolean paused;

    /**
     * Static, so the value set through setDemoMode outlasts the instance and is read by the next
     * setup. It turns off the hold-to-pause check and, for demoKind 1 to 3, sends setup into phase
     * 7.
     */
    private static boolean demoMode;
    /**
     * A copy of Progress.mode taken when demo mode is switched on, or 0 otherwise. Only 1, 2 and 3
     * have scripts; with any other value, setup carries on as a normal game.
     */
    private static int demoKind;
    /**
     * Paces the demo scripts. Each default branch in phase 7 adds delta to it until it reaches
     * 500, then resets it and advances subState by one.
     */
    private static int waitTimer;

    /**
     * Loads fonts 0 and 2 and selects font 1 before any scene is built.
     */
    public GameScreen() {
        score = 0;
        GameEngine.instance.loadFont(0);
        GameEngine.instance.loadFont(2);
        GameEngine.instance.selectFont(1);
    }

    /**
     * Clears phase, subState and score but leaves step alone. A step left over from an earlier
     * game therefore still makes phase 0 take its replay branch.
     */
    public void init() {
        super.init();
        phase = 0;
        subState = 0;
        score = 0;
    }

    /**
     * update() calls this once per frame while loadStage is 0. The first call, with buildStep 0,
     * creates the board and sets the countdown to 13. Each later call runs the current case and
     * then decrements, so cases run from 13 down to 1. Cases 13, 10, 9 and 3 place the ids that
     * updateGame later rewrites at parts 0, 4, 5 and 11, so the order of these cases fixes the
     * part numbering.
     */
    public void buildScene() {
        switch (buildStep) {
            case 0:
                board = new Board();
                // The same value is used as the countdown start and as the number of reserved
                // parts. Adding a placement case means raising both.
                buildStep = 13;
                board.reserve(buildStep);
                board.setBackdrop(Assets.backdropTop[0], Assets.backdropBottom[0]);
                board.setActive(true);
                break;

            case 1:
                // Case 1 adds the board as an item only after every part has been placed. The
                // decrement to 0 is what lets update() move to loadStage 1.
                addItem(board);
                buildStep--;
                break;

            case 2:
                board.placeSprite(3080, 3075, 4, 0, 320);
                buildStep--;
                break;

            case 3:
                board.placeSprite(spriteFramesX[0], spriteFramesY[0], 1, 0, 0);
                buildStep--;
                break;

            case 4:
                // Uses the width of region (8, 0) as the x position, the same full-width start
                // that setup and phase 2 later give part 10.
                rect = board.getBounds(8, 0);
                board.placeFrame(3080, 3075, 0, rect[2], 0);
                buildStep--;
                break;

            case 5:
                rect = board.getBounds(7, 1);
                board.placeFrame(3081, 3076, 12, rect[0], rect[1]);
                buildStep--;
                break;

            case 6:
                board.placeSprite(3080, 3075, 1, 0, 0);
                buildStep--;
                break;

            case 7:
                board.placeSprite(3080, 3075, 0, 0, 0);
                buildStep--;
                break;

            case 8:
                board.placeFrame(3077, 3072, 1, 0, 0);
                buildStep--;
                break;

            case 9:
                board.placeFrame(spriteFramesX[0], spriteFramesY[0], 0, 0, 0);
                buildStep--;
                break;

            case 10:
                // After the sprite is placed, parts 1 to 3 are moved to the origin of region (4,
                // 0), and parts 2 and 3 get the rectangle of region (4, 2). Phase 0 and phase 6
                // apply the same rectangle again.
                board.placeSprite(spriteFramesX[0], spriteFramesY[0], 0, 0, 0);

                rect = board.getBounds(4, 0);
                for (int i = 1; i < 4; i++) {
                    board.setPartPos(i, rect[0], rect[1]);
                }

                rect = board.getBounds(4, 2);
                board.setPartRect(2, rect);
                board.setPartRect(3, rect);
                buildStep--;
                break;

            case 11:
                board.placeFrame(3078, 3073, 1, 0, 0);
                board.placeFrame(3078, 3073, 5, 0, 0);
                buildStep--;
                break;

            case 12:
                board.placeSprite(2051, 2048, 1, 0, 0);
                buildStep--;
                break;

            case 13:
                board.placeSprite(6159, 6144, 0, 0, 0);
                buildStep--;
                break;
        }
    }

    /**
     * Builds a rectangle from board parts 2 and 3: x is part 2's x plus its offset, width is the
     * gap between the x of part 3 and part 2, height is part 2's height. It is drawn only in phase
     * 5. Columns are then drawn, then effects, and the overlay last so that it lies on top.
     */
    public void paint(Graphics g) {
        // rect is a shared scratch array. Writing it here every frame overwrites what update code
        // stored, which is why update code reloads it from getBounds before each use.
        rect[0] = board.getX(2) + board.getOffsetX(2);
        rect[1] = board.getY(2);
        rect[2] = board.getX(3) - board.getX(2);
        rect[3] = board.getHeight(2);

        if (phase == 5) {
            Engine.drawRect(g, rect[0],
                rect[1], rect[2], rect[3]);
        }

        if (tiles != null) {
            // Uses a fixed count of 8 and checks each entry for null, so painting also works while
            // buildTiles is still filling the array.
            for (int i = 0; i < 8; i++) {
                if (tiles[i] != null && tiles[i].isActive()) {
                    tiles[i].paint(g);
                }
            }
        }

        Engine.drawEffects(g);

        if (overlay != null) {
            overlay.paint(g);
        }
    }

    /**
     * Builds the columns one per frame. tileStep 0 creates the overlay and the array, loads region
     * (4, 0) into rect and sets the countdown to 9. Steps 9 to 2 create the column at index
     * tileStep - 2, that is 7 down to 0. Step 1 reserves the overlay's single frame, and reaching
     * 0 ends the stage.
     */
    public void buildTiles() {
        switch (tileStep) {
            case 0:
                overlay = new Board();
                tiles = new Grid[8];

                rect = board.getBounds(4, 0);

                tileStep = 9;
                break;

            case 1:
                overlay.reserve(1);
                overlay.placeFrame(3079, 3074, 3, 0, 0);
                tileStep--;
                break;

            default:
                tiles[tileStep - 2] = new Grid();
                // Each column's x is the region x plus (width / 8) * index, and its y is the
                // region's bottom edge. With width 240, column 3 sits 90 to the right. Because the
                // division happens first, any remainder of width / 8 is left unused at the right
                // edge.
                tiles[tileStep - 2].setOffset(rect[0] + rect[2] / 8 * (tileStep - 2), rect[1] + rect[3]);
                tileStep--;
                break;
        }
    }

    public void buildHud() {
        hud = new Banner();
        rect = board.getBounds(7, 0);

        hud.setStyle(2);
        hud.addText(score + "", rect[0], rect[1], rect[2], rect[3]);
        hud.setAnchor(0, 0);

        rect = board.getBounds(7, 4);

        hud.addText(Progress.highScore + "", rect[0], rect[1], rect[2], rect[3]);
        hud.setAnchor(1, 2);
        addItem(hud);

        menu = new IconMenu();

        rect = board.getBounds(4, 0);

        // These ids are the values that handlePauseInput switches on. 36 resumes and 41 leaves to
        // screen 3, so changing an id here needs the same change there.
        int[] actions = new int[] { 36, 41 };

        menu.setItemCount(actions.length);
        menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
        menu.setItems(actions);
        menu.layoutItems();
        menu.setSpacing(50);
        menu.setLoop(true);
        menu.setActive(false);
        addItem(menu);
    }

    /**
     * Stores into static fields, so the setting takes effect at the next phase 0 setup. demoKind
     * is taken from Progress.mode at the moment of this call, not when setup runs.
     */
    public void setDemoMode(boolean active) {
        demoMode = active;

        if (demoMode) {
            demoKind = Progress.mode;
        } else {
            demoKind = 0;
        }
    }

    /**
     * Returns false while stepTime is below 1000 * (step % 5 + 4), a threshold that runs from 4000
     * to 8000. Otherwise it advances step, raises speed on multiples of 5 and difficulty on
     * multiples of 50, and resets stepTime. For example, step 4 with stepTime 8200 passes 8000,
     * becomes step 5 with speed + 1, and the extra 200 is discarded.
     */
    private boolean advanceStep() {
        if (stepTime < 1000 * (step % 5 + 4)) {
            return false;
        }

        step++;

        if (step % 5 == 0) {
            speed = Math.min(speed + 1, 8);

            if (step % 50 == 0) {
                difficulty = Math.min(difficulty + 1, 4);
            }
        }

        stepTime = 0;

        return true;
    }

    /**
     * Puts the columns in play for this step; the span grows with step % 5: 0 gives columns
     * 2..5, 1 gives 1..5, 2 gives 1..6, 3 gives 0..6, 4 gives all 8. Columns 2..5 are always
     * included, so at least one column is always in play.
     */
    private void activateRow() {
        switch (step % 5) {
            case 0:
                for (int i = 2; i < 6; i++) {
                    tiles[i].setInPlay(true);
                }
                break;

            case 1:
                for (int i = 1; i < 6; i++) {
                    tiles[i].setInPlay(true);
                }
                break;

            case 2:
                for (int i = 1; i < 7; i++) {
                    tiles[i].setInPlay(true);
                }
                break;

            case 3:
                for (int i = 0; i < 7; i++) {
                    tiles[i].setInPlay(true);
                }
                break;

            case 4:
                for (int i = 0; i < 8; i++) {
                    tiles[i].setInPlay(true);
                }
                break;
        }
    }

    /**
     * Puts board part 6 at the cursor column's x. Its y is the region top plus (countEmpty + 1) *
     * cellHeight, so 3 empty cells of height 10 give top + 40. Column 4 is the fallback because
     * activateRow always puts it in play.
     */
    private void placeCursor() {
        if (!tiles[cursor].isInPlay()) {
            cursor = 4;
        }

        rect = board.getBounds(4, 0);

        board.setAnim(6, 0);
        board.setPartPos(6, rect[0] + rect[2] / 8 * cursor, rect[1] + (tiles[cursor].countEmpty() + 1) * tiles[cursor].getCellHeight());
    }

    /**
     * subState 0 browses and picks up, 1 carries a group with a live preview, 2 waits to spawn the
     * dropped cells, and 3 waits until isBusy() is false. subState 3 then returns to browsing or,
     * when moves is 0, to scoring in phase 2.
     */
    public void handleInput() {
        switch (subState) {
            case 0:
                // Sets moves to 0 and jumps to subState 3, so the round ends and scoring starts
                // without further drops once isBusy() is false.
                if (Input.isKeyPressed(13)) {
                    subState = 3;
                    moves = 0;
                } else if (Input.isKeyPressed(15)) {
                    // Moving left from column 0 or into a column not in play wraps to the
                    // rightmost in-play column by scanning down from 7. With columns 1 to 5 in
                    // play and the cursor at 1, it lands on 5. The scan always ends because
                    // columns 2 to 5 are always in play.
                    if (cursor == 0 || !tiles[cursor - 1].isInPlay()) {
                        cursor = 7;

                        while (!tiles[cursor].isInPlay()) {
                            cursor--;
                        }
                    } else {
                        cursor--;
                    }

                    placeCursor();
                    GameEngine.instance.playSound(3);
                } else if (Input.isKeyPressed(16)) {
                    // The mirror of the left move: it wraps to the lowest in-play column by
                    // scanning up from 0.
                    if (cursor == 7 || !tiles[cursor + 1].isInPlay()) {
                        cursor = 0;

                        while (!tiles[cursor].isInPlay()) {
                            cursor++;
                        }
                    } else {
                        cursor++;
                    }

                    placeCursor();
                    GameEngine.instance.playSound(3);
                } else if (Input.isKeyPressed(18)) {
                    // A value of -1 from getLastGroup means nothing can be lifted, so the confirm
                    // is ignored. Otherwise the source, kind and group size are recorded, and the
                    // rows are marked before carrying starts.
                    if (tiles[cursor].getLastGroup() != -1) {
                        dragFrom = cursor;
                        dragKind = tiles[cursor].getLastGroup();
                        dragPos = tiles[dragFrom].countGroup();

                        tiles[dragFrom].markRows(dragPos, true);

                        subState++;
                    }
                }
                break;

            case 1:
                if (Input.isKeyPressed(15)) {
                    boolean moved = false;

                    // The previous preview is undone before the cursor moves. clearCells must see
                    // the old cursor column and the old dragPos, and shiftRows puts back what was
                    // taken from the source.
                    tiles[cursor].clearCells(dragPos);
                    tiles[dragFrom].shiftRows(dragPos);

                    if (cursor == 0 || !tiles[cursor - 1].isInPlay()) {
                        cursor = 7;

                        while (!tiles[cursor].isInPlay()) {
                            cursor--;
                        }

                        moved = true;
                    } else {
                        cursor--;
                        moved = true;
                    }

                    if (moved) {
                        if (cursor != dragFrom) {
                            // Over a different column, only as many cells as fit are shown moving
                            // across. Returning to the source instead marks the whole group again.
                            dragPos = Math.min(tiles[dragFrom].countGroup(), tiles[cursor].countEmpty());

                            tiles[dragFrom].dropCells(dragPos);
                            tiles[cursor].fillCells(dragPos, dragKind);
                        } else {
                            dragPos = tiles[dragFrom].countGroup();

                            tiles[dragFrom].markRows(dragPos, true);
                        }

                        placeCursor();
                        GameEngine.instance.playSound(3);
                    }
                } else if (Input.isKeyPressed(16)) {
                    boolean moved = false;

                    tiles[cursor].clearCells(dragPos);
                    tiles[dragFrom].shiftRows(dragPos);

                    if (cursor == 7 || !tiles[cursor + 1].isInPlay()) {
                        cursor = 0;

                        while (!tiles[cursor].isInPlay()) {
                            cursor++;
                        }

                        moved = true;
                    } else {
                        cursor++;
                        moved = true;
                    }

                    if (moved) {
                        if (cursor != dragFrom) {
                            dragPos = Math.min(tiles[dragFrom].countGroup(), tiles[cursor].countEmpty());

                            tiles[dragFrom].dropCells(dragPos);
                            tiles[cursor].fillCells(dragPos, dragKind);
                        } else {
                            dragPos = tiles[dragFrom].countGroup();

                            tiles[dragFrom].markRows(dragPos, true);
                        }

                        placeCursor();
                        GameEngine.instance.playSound(3);
                    }
                } else if (Input.isKeyPressed(18)) {
                    tiles[dragFrom].shiftRows(dragPos);
                    tiles[cursor].clearCells(dragPos);

                    if (cursor == dragFrom) {
                        subState -= 1;
                    } else {
                        dropTo = cursor;

                        tiles[dragFrom].removeCells(dragPos);

                        moves--;
                        board.setAnim(9, moves * 2);
                        GameEngine.instance.playSound(0);
                        subState++;
                    }
                }
                break;

            case 2:
                // Waits until isBusy() is false, so that the source's removal finishes before the
                // target column gets dragPos cells of dragKind.
                if (!isBusy()) {
                    tiles[dropTo].spawnUnits(dragPos, dragKind);
                    GameEngine.instance.playSound(1);

                    subState++;
                }
                break;

            case 3:
                // moves is set to 6 for the next round at the same moment that phase 2 begins
                // scoring.
                if (!isBusy()) {
                    subState = 0;

                    if (moves == 0) {
                        phase = 2;
                        moves = 6;
                    }
                }
                break;
        }
    }

    /**
     * Returns true if any column is not clear, or if board part 2 or 3 reports an even status such
     * as 0 or 2. Odd statuses count as not busy. Every entry is checked with no early exit.
     */
    private boolean isBusy() {
        boolean busy = false;

        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (!tiles[i].isClear()) {
                    busy = true;
                }
            }
        }

        for (int i = 2; i < 4; i++) {
            if (board.getStatus(i) % 2 == 0) {
                busy = true;
            }
        }

        return busy;
    }

    /**
     * Called from updateGame when the pause key is held outside demo mode. If isBusy() is false it
     * advances the columns and board one extra time, then freezes the columns and puts parts 2, 3
     * and 6 into their paused animations before showing the menu.
     */
    public void pause() {
        paused = true;

        if (!isBusy()) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                    tiles[i].updateUnits();
                }
            }

            board.step();
        }

        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].setActive(false);
            }
        }

        board.setAnim(2, 8);
        board.setAnim(3, 8);
        board.setAnim(6, 1);
        menu.setActive(true);
    }

    /**
     * Keys 14 and 17 move the selection, and 18 confirms. Id 36 reactivates the columns, restores
     * the animations of parts 6, 2 and 3 and hides the menu. Id 41 plays the engine sound and
     * switches to screen 3.
     */
    private void handlePauseInput() {
        if (Input.isKeyPressed(14)) {
            menu.selectPrevious();
        }

        if (Input.isKeyPressed(17)) {
            menu.selectNext();
        }

        if (Input.isKeyPressed(18)) {
            paused = false;

            int selected = menu.getSelectedId();

            switch (selected) {
                case 36:
                    for (int i = 0; i < tiles.length; i++) {
                        if (tiles[i] != null) {
                            tiles[i].setActive(true);
                        }
                    }

                    board.setAnim(6, 0);
                    board.setAnim(2, 1);
                    board.setAnim(3, 5);

                    menu.setActive(false);
                    break;

                case 41:
                    GameEngine.sound.play();
                    Input.changeScreen(3);
                    break;
            }
        }
    }

    /**
     * Every frame, all existing columns and the overlay are advanced before the phase logic runs,
     * so anything waiting on isBusy() makes progress even while the phase code is only waiting.
     */
    public void updateGame() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                    tiles[i].updateUnits();
                }
            }
        }

        if (overlay != null) {
            overlay.step();
        }

        switch (phase) {
            // Initialize a new game
            case 0:
                // Setup steps: 0 resets the state, 1 and 2 each wait and then restart the
                // animations of parts 2 and 3, 3 stops the sound, 4 resets and refills the
                // columns, and 5 places the cursor and hands over to player input with 6 moves.
                switch (subState) {
                    case 0:
                        // step or score is non-zero only on a replay. The theme then goes back to
                        // colour 0 and the HUD is cleared. A first game already has these from
                        // buildScene.
                        if (step != 0 || score != 0) {
                            board.setBackdrop(Assets.backdropTop[0], Assets.backdropBottom[0]);

                            // Writes back the theme-0 ids that buildScene placed at parts 0, 4, 5
                            // and 11, undoing any theme change made during the previous game.
                            board.setPart(0, 6159, 6144, 0, 0, 0);
                            board.setPart(4, spriteFramesX[0], spriteFramesY[0], 0, 0, 0);
                            board.setPartFrame(5, spriteFramesX[0], spriteFramesY[0], 0, 0, 0);
                            board.setPart(11, spriteFramesX[0], spriteFramesY[0], 1, 0, 0);

                            // Sets the animations of parts 7 and 8 to 0 and 1, which is what phase
                            // 6's formula colorIndex % 2 * 2 + i gives for colorIndex 0.
                            for (int i = 0; i < 2; i++) {
                                board.setAnim(7 + i, i);
                            }

                            rect = board.getBounds(4, 2);
                            board.setPartRect(2, rect);
                            board.setPartRect(3, rect);

                            hud.setLine(0, "0");
                            hud.setLine(1, Progress.highScore + "");
                        }

                        speed = 0;
                        step = 0;
                        colorIndex = 0;
                        difficulty = 2;
                        stepTime = 0;
                        score = 0;

                        rect = board.getBounds(8, 0);

                        // Part 10 goes back to the full width of region (8, 0), the position that
                        // stands for a stepTime of 0.
                        board.setPartPos(10, rect[2], 0);

                        subState++;

                        // Demo kinds 1 to 3 run the whole setup within this one frame. They step
                        // the board until isBusy() is false, activate the step-0 span, fill the
                        // columns, loop again until isBusy() is false, and then enter phase 7 at
                        // subState 0.
                        if (demoMode) {
                            switch (demoKind) {
                                case 1:
                                case 2:
                                case 3:
                                    board.setAnim(2, 0);
                                    board.setAnim(3, 4);

                                    while (isBusy()) {
                                        board.step();
                                    }

                                    board.setAnim(2, 0);
                                    board.setAnim(3, 4);

                                    activateRow();

                                    if (demoKind != 3) {
                                        int i;

                                        // Walking down from 7 leaves the cursor at the lowest
                                        // in-play column, but it is set to 2 before this branch
                                        // ends.
                                        for (i = tiles.length - 1; i >= 0; i--) {
                                            if (!tiles[i].isInPlay()) {
                                                continue;
                                            }

                                            tiles[i].spawnRandom(difficulty, speed);
                                            cursor = i;
                                        }

                                        // Besides the random fill, kinds 1 and 2 give column 2 two
                                        // units of kind 2 and column 4 one unit of kind 2. Column
                                        // 2 is where the script's cursor starts.
                                        tiles[2].spawnUnits(2, 2);
                                        tiles[4].spawnUnits(1, 2);
                                    } else {
                                        int i;

                                        for (i = tiles.length - 1; i >= 0; i--) {
                                            if (!tiles[i].isInPlay()) {
                                                continue;
                                            }

                                            // Kind 3 gives every in-play column between 1 and 3
                                            // units of a kind from 0 to 3, drawn from
                                            // GameEngine.nextRandom.
                                            tiles[i].spawnUnits(GameEngine.nextRandom() % 3 + 1, GameEngine.nextRandom() % 4);
                                            cursor = i;
                                        }
                                    }

                                    while (isBusy()) {
                                        board.step();

                                        for (int i = tiles.length - 1; i >= 0; i--) {
                                            tiles[i].updateUnits();
                                        }
                                    }

                                    phase = 7;
                                    subState = 0;
                                    waitTimer = 0;

                                    // Kind 1 plays six drops per loop, while kinds 2 and 3 use a
                                    // single move. The indicator is set to moves * 2 + 1 here, an
                                    // odd value, where normal play uses moves * 2.
                                    switch (demoKind) {
                                        case 1:
                                            moves = 6;
                                            break;

                                        case 2:
                                        case 3:
                                            moves = 1;
                                            break;
                                    }

                                    board.setAnim(9, moves * 2 + 1);

                                    cursor = 2;
                                    break;
                            }
                        } else {
                            // A normal game plays sound 5 and continues through subStates 1 to 5
                            // on the following frames.
                            GameEngine.instance.playSound(5);
                        }
                        break;

                    case 1:
                    case 2:
                        // Shared by subStates 1 and 2, so the animations of parts 2 and 3 restart
                        // twice, each time only once isBusy() is false.
                        if (!isBusy()) {
                            board.setAnim(2, 0);
                            board.setAnim(3, 4);
                            subState++;
                        }
                        break;

                    case 3:
                        if (!isBusy()) {
                            GameEngine.instance.stopSound();
                            subState++;
                        }
                        break;

                    case 4:
                        // Columns are reset before activateRow, so only the span of the current
                        // step is put in play and filled.
                        for (int i = 0; i < tiles.length; i++) {
                            if (tiles[i] != null) {
                                tiles[i].reset();
                            }
                        }

                        activateRow();

                        // Walking down from column 7 leaves the cursor on the lowest in-play
                        // column, column 2 at step 0, and placeCursor uses it in subState 5.
                        for (int i = tiles.length - 1; i >= 0; i--) {
                            if (!tiles[i].isInPlay()) {
                                continue;
                            }

                            tiles[i].spawnRandom(difficulty, speed);
                            cursor = i;
                        }

                        dragFrom = -1;
                        subState++;
                        break;

                    case 5:
                        if (!isBusy()) {
                            placeCursor();
                            phase = 1;
                            subState = 0;
                            moves = 6;
                        }
                        break;
                }
                break;

            // Player input
            case 1:
                handleInput();
                break;

            // Match detection
            case 2:
                switch (subState) {
                    case 0:
                        // Sets the static Grid target to the right end of region (8, 0) for every
                        // column at once, sets the cursor part's animation to 1, and starts
                        // collectScore on each in-play column.
                        rect = board.getBounds(8, 0);

                        Grid.setTarget(rect[0] + rect[2], rect[1]);

                        board.setAnim(6, 1);

                        for (int i = 0; i < 8; i++) {
                            if (tiles[i].isInPlay()) {
                                tiles[i].collectScore();
                            }
                        }

                        GameEngine.instance.playSound(2);
                        subState++;
                        break;

                    case 1:
                        {
                            // Runs every frame until isBusy() is false. The target follows part
                            // 10's current x. total sums computeScore() across in-play columns and
                            // only drives the bar preview. Each cell that reaches the target is
                            // respawned and adds computeScore() / Grid.COLUMNS to the score.
                            int total = 0;

                            rect = board.getBounds(8, 0);
                            Grid.setTarget(rect[0] + board.getX(10), rect[1]);

                            for (int i = 0; i < 8; i++) {
                                if (tiles[i].isInPlay()) {
                                    total += tiles[i].computeScore();

                                    // Starts at index Grid.COLUMNS * 2, so the first 2 * COLUMNS
                                    // cells of a column are never tested for reaching the target
                                    // here.
                                    for (int j = Grid.COLUMNS * 2; j < tiles[i].getCellCount(); j++) {
                                        if (tiles[i].isAtTarget(j)) {
                                            tiles[i].respawnCell(j);

                                            score += tiles[i].computeScore() / Grid.COLUMNS;
                                            hud.setLine(0, score + "");
                                            if (score > Progress.highScore) {
                                                Progress.highScore = score;
                                                hud.setLine(1, score + "");
                                            }
                                        }
                                    }
                                }
                            }

                            // Clamps the preview so the bar cannot pass its end. With threshold
                            // 4000, stepTime 3500 and total 800, total becomes 500 and part 10
                            // ends at x 0.
                            if (stepTime + total > 1000 * (step % 5 + 4)) {
                                total = 1000 * (step % 5 + 4) - stepTime;
                            }

                            // The x position falls linearly as stepTime + total rises. With width
                            // 120, threshold 5000 and a sum of 2500, x = 120 - 120 * 2500 / 5000 =
                            // 60. Multiplying before dividing keeps integer precision.
                            board.setPartPos(10, rect[2] - rect[2] * (stepTime + total) / (1000 * (step % 5 + 4)), 0);

                            // stepTime grows only once isBusy() is false, and it takes the sum of
                            // getBonus(), not total. The bar preview and the stored progress are
                            // therefore computed separately.
                            if (!isBusy()) {
                                for (int i = 0; i < 8; i++) {
                                    if (tiles[i].isInPlay()) {
                                        stepTime += tiles[i].getBonus();
                                    }
                                }

                                subState++;
                            }
                        }
                        break;

                    case 2:
                        // A completed step goes to subState 3 and then to phase 5. If the new step
                        // is a multiple of 5, sound 4 and the overlay animation that phase 6 waits
                        // on start first. An unfinished step goes through subState 4 to spawning
                        // in phase 3.
                        if (advanceStep()) {
                            if (step % 5 == 0) {
                                GameEngine.instance.playSound(4);
                                overlay.setAnim(0, 0);
                            }

                            subState = 3;
                        } else {
                            subState = 4;
                        }
                        break;

                    case 3:
                        if (!isBusy()) {
                            rect = board.getBounds(8, 0);

                            // advanceStep has just reset stepTime to 0, so this puts part 10 back
                            // at full width for the new step.
                            board.setPartPos(10, rect[2] - rect[2] * stepTime / (1000 * (step % 5 + 4)), 0);

                            phase = 5;
                            subState = 0;
                        }
                        break;

                    case 4:
                        if (!isBusy()) {
                            phase = 3;
                            subState = 0;
                        }
                        break;
                }
                break;

            // Spawn new pieces
            case 3:
                switch (subState) {
                    case 0:
                        // minKind stays 1 only when every in-play column reports countEmpty equal
                        // to 7, and in that case 4 is passed to spawnRandom instead of difficulty.
                        // A true return from any column's spawnRandom sends play to phase 4.
                        boolean hasEmpty = false;
                        int minKind = 1;

                        for (int i = 0; i < 8; i++) {
                            if (tiles[i].isInPlay() && tiles[i].countEmpty() != 7) {
                                minKind = 0;
                            }
                        }

                        if (minKind != 0) {
                            minKind = 4;
                        } else {
                            minKind = difficulty;
                        }

                        // Every in-play column spawns even after an earlier column has returned
                        // true, so all columns are filled the same way before the result is
                        // checked.
                        for (int i = 0; i < 8; i++) {
                            if (tiles[i].isInPlay()) {
                                if (tiles[i].spawnRandom(minKind, speed)) {
                                    hasEmpty = true;
                                }
                            }
                        }

                        if (hasEmpty) {
                            subState = 1;
                        } else {
                            subState = 2;
                        }
                        break;

                    case 1:
                        if (!isBusy()) {
                            phase = 4;
                            subState = 0;
                        }
                        break;

                    case 2:
                        // Returns to player input. moves was already set to 6 when phase 2 began,
                        // so the indicator shows a full round.
                        if (!isBusy()) {
                            placeCursor();
                            phase = 1;
                            board.setAnim(6, 0);
                            board.setAnim(9, moves * 2);
                            subState = 0;
                        }
                        break;
                }
                break;

            // Board overflow, wait for restart
            case 4:
                // Game over: settles the columns, runs four rounds of part animations with a
                // sound, plays sound 6, then waits for confirm to start again in phase 0.
                switch (subState) {
                    case 0:
                        // updateStates runs on every column, in play or not, before the game-over
                        // sequence waits on isBusy().
                        for (int i = 0; i < tiles.length; i++) {
                            tiles[i].updateStates();
                        }

                        GameEngine.instance.playSound(2);
                        subState++;
                        break;

                    case 1:
                        if (!isBusy()) {
                            subState++;
                        }
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Runs four times, through subStates 2 to 5, each once isBusy() is false.
                        // A part is animated only if its x differs from the origin of region (4,
                        // 0).
                        if (!isBusy()) {
                            rect = board.getBounds(4, 0);

                            if (board.getX(2) != rect[0]) {
                                board.setAnim(2, 2);
                            }

                            if (board.getX(3) != rect[0]) {
                                board.setAnim(3, 6);
                            }

                            GameEngine.sound.play();
                            subState++;
                        }
                        break;

                    case 6:
                        GameEngine.instance.playSound(6);
                        subState++;
                        break;

                    case 7:
                        // Restarting goes back to phase 0 subState 0. Because step or score is
                        // non-zero by now, setup restores theme 0 and clears the HUD.
                        if (Input.isKeyPressed(18)) {
                            phase = 0;
                            subState = 0;
                        }
                        break;
                }
                break;

            // Step transition
            case 5:
                switch (subState) {
                    case 0:
                        // A step that is a multiple of 5 goes down the long path, which runs into
                        // phase 6 and comes back at subState 6. Any other step plays sound 5 and
                        // takes the short path through subState 9.
                        if (step % 5 == 0) {
                            subState = 1;
                        } else {
                            GameEngine.instance.playSound(5);
                            subState = 9;
                        }
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // subStates 1 to 4 give four rounds of the animations of parts 2 and 3,
                        // each once isBusy() is false. subState 5 then resets every column before
                        // the theme changes.
                        if (!isBusy()) {
                            board.setAnim(2, 2);
                            board.setAnim(3, 6);
                            subState++;
                        }
                        break;

                    case 5:
                        if (!isBusy()) {
                            GameEngine.instance.stopSound();

                            for (int i = 0; i < 8; i++) {
                                tiles[i].reset();
                            }

                            phase = 6;
                            subState = 0;
                        }
                        break;

                    case 6:
                    case 7:
                        if (!isBusy()) {
                            board.setAnim(2, 0);
                            board.setAnim(3, 4);
                            subState++;
                        }
                        break;

                    case 8:
                        subState = 10;
                        break;

                    case 9:
                        // Picks one of parts 2 and 3 by the parity of step and of step / 5. Step 3
                        // (3 / 5 = 0, step odd) animates part 2. Step 7 (7 / 5 = 1, step odd)
                        // animates part 3.
                        if ((step / 5) % 2 == 0) {
                            if (step % 2 == 1) {
                                board.setAnim(2, 0);
                            } else {
                                board.setAnim(3, 4);
                            }
                        } else {
                            if (step % 2 == 0) {
                                board.setAnim(2, 0);
                            } else {
                                board.setAnim(3, 4);
                            }
                        }

                        subState++;
                        break;

                    case 10:
                        if (!isBusy()) {
                            GameEngine.instance.stopSound();

                            // Activates the span for the new step % 5 before phase 3 spawns, so
                            // newly added columns receive pieces in the same pass.
                            activateRow();

                            phase = 3;
                            subState = 0;
                        }
                        break;
                }
                break;

            // Switch to the next colour theme
            case 6:
                switch (subState) {
                    case 0:
                        // Waits for the overlay animation started in phase 2 to reach status 1
                        // before swapping the theme.
                        if (overlay.getStatus(0) == 1) {
                            GameEngine.sound.play();
                            subState++;
                        }
                        break;

                    case 1:
                        // For example, step 35 gives colorIndex 7, backdrop and part-0 offset 3,
                        // sprite pair index 7, and animations 2 and 3 for parts 7 and 8.
                        colorIndex = step / 5 % spriteFramesX.length;

                        board.setBackdrop(Assets.backdropTop[(colorIndex / 2) % 5], Assets.backdropBottom[(colorIndex / 2) % 5]);
                        board.setPart(0, 6159 + (colorIndex / 2) % 5, 6144 + (colorIndex / 2) % 5, 0, 0, 0);

                        board.setPart(4, spriteFramesX[colorIndex], spriteFramesY[colorIndex], 0, 0, 0);
                        board.setPartFrame(5, spriteFramesX[colorIndex], spriteFramesY[colorIndex], 0, 0, 0);
                        board.setPart(11, spriteFramesX[colorIndex], spriteFramesY[colorIndex], 1, 0, 0);

                        for (int i = 0; i < 2; i++) {
                            board.setAnim(7 + i, colorIndex % 2 * 2 + i);
                        }

                        rect = board.getBounds(4, 2);

                        board.setPartRect(2, rect);
                        board.setPartRect(3, rect);

                        subState++;
                        break;

                    case 2:
                        rect = board.getBounds(4, 0);

                        // Places the columns again with the same x and y formula that buildTiles
                        // uses, based on the current region (4, 0).
                        for (int i = 0; i < tiles.length; i++) {
                            tiles[i].setOffset(rect[0] + rect[2] / 8 * i, rect[1] + rect[3]);
                        }

                        subState++;
                        break;

                    case 3:
                        overlay.setAnim(0, 2);
                        subState++;
                        break;

                    case 4:
                        if (overlay.getStatus(0) == 3) {
                            subState++;
                        }
                        break;

                    case 5:
                        GameEngine.instance.playSound(5);
                        phase = 5;
                        subState = 6;
                        break;
                }
                break;

            // Demo mode
            case 7:
                // In any demo script, key 18 leaves to screen 5. Each script loops forever: its
                // numbered subStates act, and every other subState is a 500-unit wait through the
                // default branch.
                if (Input.isKeyPressed(18)) {
                    Input.changeScreen(5);
                } else {
                    switch (demoKind) {
                        case 1:
                            switch (subState) {
                                // Kind 1 picks up at column 2 in subState 1, moves right in
                                // subStates 3 and 5, drops on column 4 in subState 7 and spawns
                                // there in subState 8. In subState 13 it moves the group back to
                                // column 2 and restarts with 6 moves.
                                case 1:
                                    placeCursor();
                                    GameEngine.instance.playSound(3);
                                    dragFrom = cursor;
                                    dragKind = tiles[cursor].getLastGroup();
                                    dragPos = tiles[dragFrom].countGroup();
                                    tiles[dragFrom].markRows(dragPos, true);
                                    subState++;
                                    break;

                                case 3:
                                case 5:
                                    // Uses the same undo, move and preview order as handleInput,
                                    // but always steps right without wrapping.
                                    tiles[cursor].clearCells(dragPos);
                                    tiles[dragFrom].shiftRows(dragPos);
                                    cursor++;

                                    if (cursor != dragFrom) {
                                        dragPos = Math.min(tiles[dragFrom].countGroup(), tiles[cursor].countEmpty());
                                        tiles[dragFrom].dropCells(dragPos);
                                        tiles[cursor].fillCells(dragPos, dragKind);
                                    } else {
                                        dragPos = tiles[dragFrom].countGroup();
                                        tiles[dragFrom].markRows(dragPos, true);
                                    }

                                    placeCursor();
                                    GameEngine.instance.playSound(3);
                                    subState += 1;
                                    break;

                                case 7:
                                    // Forces the cursor to column 4 before undoing the preview.
                                    // The clear therefore hits column 4, where the preview sits
                                    // after two right moves from column 2.
                                    cursor = 4;

                                    placeCursor();

                                    tiles[dragFrom].shiftRows(dragPos);
                                    tiles[cursor].clearCells(dragPos);
                                    dropTo = cursor;
                                    tiles[dragFrom].removeCells(dragPos);
                                    moves -= 1;

                                    board.setAnim(9, moves * 2);
                                    GameEngine.instance.playSound(0);
                                    subState++;
                                    break;

                                case 8:
                                    if (!isBusy()) {
                                        tiles[dropTo].spawnUnits(dragPos, dragKind);
                                        GameEngine.instance.playSound(1);
                                        subState += 1;
                                    }
                                    break;

                                case 13:
                                    if (!isBusy()) {
                                        // Removes the dropped cells from column 4 and gives column
                                        // 2 the same count of kind 2. It then advances the columns
                                        // in a loop until isBusy() is false, so the next loop
                                        // starts from the same layout.
                                        tiles[cursor].removeCells(dragPos);
                                        cursor = 2;
                                        tiles[cursor].spawnUnits(dragPos, 2);

                                        placeCursor();

                                        while (isBusy()) {
                                            for (int i = 0; i < tiles.length; i++) {
                                                tiles[i].updateUnits();
                                            }
                                        }

                                        moves = 6;

                                        board.setAnim(9, moves * 2 + 1);

                                        subState = 0;
                                    }
                                    break;

                                default:
                                    if (waitTimer < 500) {
                                        waitTimer += delta;
                                    } else {
                                        waitTimer = 0;
                                        subState += 1;
                                    }
                                    break;
                            }
                            break;

                        case 2:
                            switch (subState) {
                                // Kind 2 plays the same pick-up, moves and drop as kind 1. It then
                                // scores in subStates 12 and 13 and rebuilds the board in subState
                                // 17 with score, stepTime and the bar reset.
                                case 1:
                                    placeCursor();
                                    GameEngine.instance.playSound(3);
                                    dragFrom = cursor;
                                    dragKind = tiles[cursor].getLastGroup();
                                    dragPos = tiles[dragFrom].countGroup();
                                    tiles[dragFrom].markRows(dragPos, true);
                                    subState++;
                                    break;

                                case 3:
                                case 5:
                                    tiles[cursor].clearCells(dragPos);
                                    tiles[dragFrom].shiftRows(dragPos);
                                    cursor++;

                                    if (cursor != dragFrom) {
                                        dragPos = Math.min(tiles[dragFrom].countGroup(), tiles[cursor].countEmpty());
                                        tiles[dragFrom].dropCells(dragPos);
                                        tiles[cursor].fillCells(dragPos, dragKind);
                                    } else {
                                        dragPos = tiles[dragFrom].countGroup();
                                        tiles[dragFrom].markRows(dragPos, true);
                                    }

                                    placeCursor();
                                    GameEngine.instance.playSound(3);
                                    subState += 1;
                                    break;

                                case 7:
                                    cursor = 4;
                                    placeCursor();
                                    tiles[dragFrom].shiftRows(dragPos);
                                    tiles[cursor].clearCells(dragPos);
                                    dropTo = cursor;
                                    tiles[dragFrom].removeCells(dragPos);
                                    moves -= 1;
                                    board.setAnim(9, moves * 2);
                                    GameEngine.instance.playSound(0);
                                    subState++;
                                    break;

                                case 8:
                                    if (!isBusy()) {
                                        tiles[dropTo].spawnUnits(dragPos, dragKind);
                                        GameEngine.instance.playSound(1);
                                        subState += 1;
                                    }
                                    break;

                                case 12:
                                    rect = board.getBounds(8, 0);
                                    Grid.setTarget(rect[0] + rect[2], rect[1]);
                                    board.setAnim(6, 1);

                                    for (int i = 0; i < 8; i++) {
                                        if (tiles[i].isInPlay()) {
                                            tiles[i].collectScore();
                                        }
                                    }

                                    GameEngine.instance.playSound(2);
                                    subState++;
                                    break;

                                case 13:
                                    {
                                        int bonus = 0;
                                        // The same scoring step as phase 2 subState 1, including
                                        // updates to the high score.
                                        rect = board.getBounds(8, 0);
                                        Grid.setTarget(rect[0] + board.getX(10), rect[1]);

                                        for (int i = 0; i < 8; i++) {
                                            if (tiles[i].isInPlay()) {
                                                bonus += tiles[i].computeScore();

                                                for (int j = Grid.COLUMNS * 2; j < tiles[i].getCellCount(); j += 1) {
                                                    if (tiles[i].isAtTarget(j)) {
                                                        tiles[i].respawnCell(j);
                                                        score += tiles[i].computeScore() / Grid.COLUMNS;
                                                        hud.setLine(0, score + "");
                                                        if (score > Progress.highScore) {
                                                            Progress.highScore = score;
                                                            hud.setLine(1, score + "");
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (stepTime + bonus > 1000 * (step % 5 + 4)) {
                                            bonus = 1000 * (step % 5 + 4) - stepTime;
                                        }

                                        board.setPartPos(10, rect[2] - rect[2] * (stepTime + bonus) / (1000 * (step % 5 + 4)), 0);

                                        if (!isBusy()) {
                                            for (int i = 0; i < 8; i++) {
                                                if (tiles[i].isInPlay()) {
                                                    stepTime += tiles[i].getBonus();
                                                }
                                            }

                                            subState++;
                                        }
                                    }
                                    break;

                                case 17:
                                    if (!isBusy()) {
                                        // Rebuilds the demo's starting board: reset, activate the
                                        // span, random fill, the fixed units in columns 2 and 4,
                                        // one move, and a full bar. The columns are then advanced
                                        // in a loop until isBusy() is false.
                                        for (int i = tiles.length - 1; i >= 0; i--) {
                                            tiles[i].reset();
                                        }

                                        activateRow();

                                        for (int i = tiles.length - 1; i >= 0; i--) {
                                            if (!tiles[i].isInPlay()) {
                                                continue;
                                            }

                                            tiles[i].spawnRandom(difficulty, speed);
                                        }

                                        tiles[2].spawnUnits(2, 2);
                                        tiles[4].spawnUnits(1, 2);
                                        moves = 1;
                                        board.setAnim(9, moves * 2 + 1);
                                        rect = board.getBounds(8, 0);
                                        board.setPartPos(10, rect[2], 0);

                                        while (isBusy()) {
                                            for (int i = 0; i < tiles.length; i++) {
                                                tiles[i].updateUnits();
                                            }
                                        }

                                        cursor = 2;
                                        score = 0;

                                        hud.setLine(0, "0");

                                        stepTime = 0;
                                        subState = 0;
                                    }
                                    break;

                                default:
                                    if (waitTimer < 500) {
                                        waitTimer += delta;
                                    } else {
                                        waitTimer = 0;
                                        subState++;
                                    }
                                    break;
                            }
                            break;

                        case 3:
                            switch (subState) {
                                // Kind 3 does not move anything. It zeroes moves, scores in
                                // subStates 3 and 4, spawns with 4 as the first spawnRandom
                                // argument in subState 5, and reshuffles the columns randomly in
                                // subState 10.
                                case 3:
                                    moves = 0;
                                    board.setAnim(9, 0);

                                    rect = board.getBounds(8, 0);

                                    Grid.setTarget(rect[0] + rect[2], rect[1]);

                                    board.setAnim(6, 1);

                                    for (int i = 0; i < 8; i++) {
                                        if (tiles[i].isInPlay()) {
                                            tiles[i].collectScore();
                                        }
                                    }

                                    GameEngine.instance.playSound(2);
                                    subState++;
                                    break;

                                case 4:
                                    {
                                        int bonus = 0;
                                        rect = board.getBounds(8, 0);
                                        Grid.setTarget(rect[0] + board.getX(10), rect[1]);

                                        for (int i = 0; i < 8; i++) {
                                            if (tiles[i].isInPlay()) {
                                                bonus += tiles[i].computeScore();

                                                for (int j = Grid.COLUMNS * 2; j < tiles[i].getCellCount(); j += 1) {
                                                    if (tiles[i].isAtTarget(j)) {
                                                        tiles[i].respawnCell(j);
                                                        score += tiles[i].computeScore() / Grid.COLUMNS;
                                                        hud.setLine(0, score + "");

                                                        if (score > Progress.highScore) {
                                                            Progress.highScore = score;
                                                            hud.setLine(1, score + "");
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (stepTime + bonus > 1000 * (step % 5 + 4)) {
                                            bonus = 1000 * (step % 5 + 4) - stepTime;
                                        }

                                        board.setPartPos(10, rect[2] - rect[2] * (stepTime + bonus) / (1000 * (step % 5 + 4)), 0);

                                        if (!isBusy()) {
                                            for (int i = 0; i < 8; i++) {
                                                if (tiles[i].isInPlay()) {
                                                    stepTime += tiles[i].getBonus();
                                                }
                                            }

                                            subState++;
                                        }
                                    }
                                    break;

                                case 5:
                                    // Calls spawnRandom with 4 as its first argument on every
                                    // in-play column, the same value phase 3 uses when every
                                    // in-play column reports countEmpty 7. The result is not
                                    // checked.
                                    for (int i = 0; i < tiles.length; i++) {
                                        if (tiles[i].isInPlay()) {
                                            tiles[i].spawnRandom(4, speed);
                                        }
                                    }

                                    moves = 6;
                                    board.setAnim(9, moves * 2);
                                    subState++;
                                    break;

                                case 6:
                                    if (!isBusy()) {
                                        subState++;
                                    }
                                    break;

                                case 10:
                                    if (!isBusy()) {
                                        // Same reset as kind 2, but the refill uses only random
                                        // units, with no fixed units in columns 2 and 4.
                                        for (int i = tiles.length - 1; i >= 0; i--) {
                                            tiles[i].reset();
                                        }

                                        activateRow();

                                        for (int i = tiles.length - 1; i >= 0; i--) {
                                            if (tiles[i].isInPlay()) {
                                                tiles[i].spawnUnits(GameEngine.nextRandom() % 3 + 1, GameEngine.nextRandom() % 4);
                                            }
                                        }

                                        moves = 1;
                                        board.setAnim(9, moves * 2 + 1);
                                        rect = board.getBounds(8, 0);
                                        board.setPartPos(10, rect[2], 0);

                                        while (isBusy()) {
                                            for (int i = 0; i < tiles.length; i++) {
                                                tiles[i].updateUnits();
                                            }
                                        }

                                        cursor = 2;
                                        score = 0;

                                        hud.setLine(0, "0");

                                        stepTime = 0;
                                        subState = 0;
                                    }
                                    break;

                                default:
                                    if (waitTimer < 500) {
                                        waitTimer += delta;
                                    } else {
                                        waitTimer = 0;
                                        subState++;
                                    }
                                    break;
                            }
                            break;
                    }
                }
                break;
        }

        // Checked after the phase logic each frame. A held key, not a fresh press, triggers the
        // pause.
        if (!demoMode && Input.isHeld(12)) {
            pause();
        }
    }

    /**
     * Each frame computes delta and the wall-clock frameTime since the last call, and adds both to
     * the active totals unless paused. While loading, it advances one load stage per frame;
     * otherwise it sends the frame to the pause menu or to updateGame.
     */
    public void update() {
        super.update();
        delta = Engine.getDeltaTime();
        // The millisecond difference since the last call is turned into text and read back through
        // GameMidlet.parseInt with 0 as its second argument. lastTime is then set to the current
        // time for the next frame.
        frameTime = GameMidlet.parseInt(Long.toString(System.currentTimeMillis() - lastTime), 0);
        lastTime = System.currentTimeMillis();

        if (!paused) {
            activeTime += delta;
            activeFrameTime += frameTime;
        }

        if (loading) {
            switch (loadStage) {
                case 0:
                    buildScene();
                    // Checked after the call. The first buildScene call raises buildStep from 0 to
                    // 13, so the stage ends only when the countdown returns to 0.
                    if (buildStep == 0) {
                        loadStage++;
                    }
                    break;

                case 1:
                    buildTiles();
                    if (tileStep == 0) {
                        loadStage++;
                    }
                    break;

                case 2:
                    buildHud();
                    loadStage += 1;
                    break;

                case 3:
                    // Runs once after the HUD exists. Clearing loading here hands every later
                    // frame to the pause menu or to updateGame.
                    prepare();
                    finishLoad();
                    loading = false;
                    break;
            }
        } else {
            if (paused) {
                handlePauseInput();
            } else {
                updateGame();
            }
        }
    }
}
