/*
 * Drives a set of front-end scenes chosen by sceneId: an opening scene, a setup sequence that
 * picks a language, a main icon menu, a four-item icon menu that sets Progress.mode, a banner and
 * several two-item text menus. update builds a Board one piece per call by counting the inherited
 * step field down, initGrids and initBaseMenu add the grids and the scene's menu, and dispatch
 * routes each unpaused tick to the handler for the current scene. Handlers read keys through input
 * and either move step through numbered phases or call setScene and then reload, which disposes
 * the board, menu, grids and layers and calls init. Scene 3 passes its choice to scene 2's phases
 * by setting step to 16, 26, 36, 46 or 56 and switching sceneId to 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageScene extends BaseScreen{

    /**
     * Selects the branch in update, initGrids, initBaseMenu and dispatch; dispatch routes 1 to 9,
     * update has no branch for 2, and initBaseMenu builds menus only for 3, 5, 6, 7 and 8.
     */
    private int sceneId;
    /**
     * Id picked in the language menu by handleSelection, -1 until then; stepSetup step 11 finds
     * its row with menu.indexOf.
     */
    private int selectedItem;
    /**
     * Four grids at depth 51, created when absent by initGrids (scenes 3 and 5) or stepSetup step
     * 2, and set to null by reload so the next user builds them again.
     */
    private Grid[] sprites;

    /**
     * Starts with no item chosen and switches to font 1, releasing font 0; stepSetup step 14
     * selects font 0 again after applying the language.
     */
    public StageScene(int sceneType){
        sceneId = sceneType;
        selectedItem = -1;
        GameEngine.instance.selectFont(1);
        GameEngine.instance.releaseFont(0);
    }

    /**
     * Builds the board over successive calls, one piece per call, with step as a countdown. Scene
     * 1 example: step 0 creates a hidden board, reserves 10 and sets step to 10; step 10 sets the
     * origin from Layout entry 0, shows the board and places a sprite; step 9 places a second
     * sprite; steps 8 to 2 each place a frame; step 1 adds the board. Scene 2 has no branch, so it
     * keeps the board from scene 1.
     */
    public void update() {

        switch(sceneId){
            case 1:
            case 4:
                switch(step){
                    case 0:
                        board = new Board();
                        board.setVisible(false);
                        step = 10;
                        board.reserve(step);
                        break;
                    case 1:
                        addItem(board);
                        step--;
                        break;
                    case 9:
                        board.placeSprite(2051, 2048, 0, 0, 0);
                        step--;
                        break;
                    case 10: {
                        int i = 0;
                        board.setOrigin(Layout.startX[i], Layout.startY[i]);
                        board.setVisible(true);
                        board.placeSprite(6159 + i, 6144 + i, 0, 0, 0);
                        step--;
                        break;
                    }
                    default:
                        // Step 8 reads bounds row 7 and passes (8 - 2) * 2 + 1 = 13; step 2 reads
                        // row 1 and passes 1. The seven frames therefore get odd values from 13
                        // down to 1.
                        spot = board.getBounds(1, step - 1);
                        board.placeFrame(2052, 2049, (step - 2) * 2 + 1, spot[0], spot[1]);
                        step--;
                        break;
                }
                break;
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                switch(step){
                    case 0:
                        board = new Board();
                        board.setVisible(false);
                        step = 10;
                        board.reserve(step);
                        break;
                    case 1:
                        addItem(board);
                        step--;
                        break;
                    case 9:
                        // Passes 2 as the third argument where the scene 1/4 branch passes 0. This
                        // is the only difference between the two branches.
                        board.placeSprite(2051, 2048, 2, 0, 0);
                        step--;
                        break;
                    case 10: {
                        int i = 0;
                        board.setOrigin(Layout.startX[i], Layout.startY[i]);
                        board.setVisible(true);
                        board.placeSprite(6159 + i, 6144 + i, 0, 0, 0);
                        step--;
                        break;
                    }
                    default:
                        spot = board.getBounds(1, step - 1);
                        board.placeFrame(2052, 2049, (step - 2) * 2 + 1, spot[0], spot[1]);
                        step--;
                        break;
                }
                break;
            case 6:
                switch(step){
                    case 0:
                        board = new Board();
                        board.setVisible(false);
                        // Shorter build: the countdown starts at 3 with 2 reserved. Two sprites
                        // are placed and then the board is added. initBaseMenu later reads bounds
                        // (1, 0) from this board for the banner.
                        step = 3;
                        board.reserve(step - 1);
                        break;
                    case 1:
                        addItem(board);
                        step--;
                        break;
                    case 2:
                        board.placeSprite(6164, 6149, 0, 0, 0);
                        step--;
                        break;
                    case 3: {
                        int i = 0;
                        board.setOrigin(Layout.startX[i], Layout.startY[i]);
                        board.setVisible(true);
                        board.placeSprite(6159 + i, 6144 + i, 0, 0, 0);
                        step--;
                        break;
                    }
                }
                break;
        }

    }

    public void paint(Graphics g) {}

    /**
     * Resets tick. For scenes 3 and 5 only, it creates the four grids if they are missing. Those
     * are the scenes whose steps spawn units on the grids; scene 3 does so through its hand-off to
     * stepSetup.
     */
    public void initGrids() {

        tick = 0;

        switch(sceneId){
            case 3:
            case 5:
                if(sprites == null){
                    sprites = new Grid[4];
                    for(int i = 0; i < sprites.length; i++){
                        sprites[i] = new Grid();
                        sprites[i].setDepth(51);
                        addItem(sprites[i]);
                    }
                }
                break;
        }

    }

    /**
     * Picks the scene's menu: icon menus for 3 and 5, a banner for 6 and two-item text menus for 7
     * and 8. Whatever the menu field then holds gets depth 50, one below the grids, and is added.
     * Scene 6 reads board bounds, so its board must already be built.
     */
    public void initBaseMenu() {

        int iconType = -1;
        int[] iconIds = null;
        boolean addIconMenu = false;

        switch(sceneId){
            case 5:
                addIconMenu = true;
                int[] resultIds = {46, 47, 48, 35};
                iconIds = resultIds;
                break;
            case 6:
                iconType = 6;
                menu = new Banner();
                spot = board.getBounds(1, 0);
                menu.setMessage( strings.get(42), spot[0], spot[1], spot[2], spot[3]);
                break;
            case 3:
                addIconMenu = true;
                int[] menuIds = {2, 23, 5, 6, 7};
                iconIds = menuIds;
                break;
            case 7:
                iconType = 7;
                menu = new TextMenu();
                menu.setStyle(1);
                menu.setHeader(7, 0, 0);
                menu.setAlignment(0, 1);
                menu.selectIndex(0);
                menu.setText( strings.get(25));
                int[] settingIds = {32, 33};
                menu.setItemCount(settingIds.length);
                menu.setItems(settingIds);
                menu.layoutItems();
                break;
            case 8:
                iconType = 9;
                menu = new TextMenu();
                menu.setStyle(1);
                menu.setHeader(23, 0, 0);
                menu.setAlignment(0, 1);
                menu.selectIndex(0);
                menu.setText( strings.get(27));
                // Scene 7 lists 32 then 33, and scene 8 lists them in reverse. selectIndex(0)
                // therefore starts on a different id in each; the handlers act on ids, not
                // positions.
                int[] optionIds = {33, 32};
                menu.setItemCount(optionIds.length);
                menu.setItems(optionIds);
                menu.layoutItems();
                break;
        }

        // Shared by scenes 3 and 5: a 240 by 320 icon menu holding the chosen ids.
        if(addIconMenu){
            menu = new IconMenu();
            menu.setItemCount( iconIds.length);
            menu.setBounds(0, 0, 240, 320);
            menu.setItems(iconIds);
            menu.layoutItems();
        }

        if(iconType == 10){
            spot = board.getBounds(5, 2);
            menu.setStyle(1);
            menu.setHeaderBounds(iconType, spot[0], spot[1], spot[2]);
            menu.setAlignment(0, 1);
        }

        if(menu != null){
            menu.setDepth(50);
            menu.setVisible(true);
            addItem(menu);
        }

    }

    /**
     * Only records the scene; every call here is followed by reload. advanceIntro and
     * handleMenuSelect assign sceneId directly instead, which keeps the current board and menu.
     */
    public void setScene(int newScene) {
        sceneId = newScene;
    }

    /**
     * Tears down what the current scene built and then calls init. The board and menu are
     * disposed, but their fields are not cleared here.
     */
    public void reload() {

        if(board != null){
            board.dispose();
        }

        if(menu != null){
            menu.dispose();
        }


        if(sprites != null){
            for(int i = 0; i < sprites.length; i++){
                if(sprites[i] != null){
                    sprites[i].dispose();
                    sprites[i] = null;
                }
            }
        }

        // Nulled even when the array was null, so initGrids and stepSetup rebuild the grids on next
        // use.
        sprites = null;


        // Each entry is released without a null check, so every slot of layers must be filled when
        // reload runs.
        for(int i = 0; i < layers.length; i++){
            layers[i].release();
            layers[i] = null;
        }

        init();
    }

    /**
     * Runs the base dispatch first. Then, unless paused, it calls exactly one handler chosen by
     * sceneId; ids outside 1 to 9 do nothing.
     */
    public void dispatch() {

        super.dispatch();

        if(!paused){
            switch(sceneId){
                case 1:
                    advanceIntro();
                    break;
                case 2:
                    stepSetup();
                    break;
                case 3:
                    handleMenuSelect();
                    break;
                case 4:
                    handleChoice();
                    break;
                case 5:
                    handleTutorials();
                    break;
                case 6:
                    handleBack();
                    break;
                case 7:
                    handleExit();
                    break;
                case 8:
                    handleSound();
                    break;
                case 9:
                    handleSelection();
                    break;
            }
        }

    }

    /**
     * Leaves scene 1 once elapsed reaches 5000 or key 18 or 21 is pressed. It moves to scene 2 at
     * step 0 without reload, so stepSetup continues on the same board.
     */
    private void advanceIntro(){
        if(elapsed >= 5000 || input.isKeyPressed(18) || input.isKeyPressed(21)){
            sceneId = 2;
            step = 0;
        }
    }

    // True while any sprite has not finished its animation.
    private boolean anySpriteBusy(){
        // Stays false when there are no grids, so the waiting steps pass straight through.
        boolean busy = false;
        if(sprites != null){
            for(int i = 0; i < sprites.length; i++)
                if(!sprites[i].isClear()){
                    busy = true;
                }

                // The loop visits every grid before this return, so a busy grid anywhere in the
                // array makes the result true.
                return busy;
        }

        return busy;
    }

    /**
     * Phase machine for scene 2. Step 0 places a frame; 1 waits for part 9 to report status 1 and
     * lays out parts 2 to 8; 2 ensures the grids and jumps to 7; 7 builds the language menu; 8 and
     * 9 start part 9 and wait for status 3; 10 takes the choice; 11 to 13 run the grid effect; 14
     * applies it. Steps 16 to 59 serve scene 3's choice: each tens group spawns, waits twice, then
     * acts at its x9 step.
     */
    private void stepSetup(){
        switch(step){
            case 0:
                board.placeFrame(3079, 3074, 0, 0, 0);
                step++;
                break;
            case 1:
                if(board.getStatus(9) == 1){
                    board.setAnim(1, 2);
                    for(int i = 2; i < 9; i++){
                        // Mapping is reversed: part i uses bounds row 7 - (i - 2), so part 2 takes
                        // row 7 and part 8 takes row 1.
                        spot = board.getBounds(1, 7 - (i-2));
                        board.setPartPos(i, spot[0], spot[1]);
                        // Sets each part's animation to one less than its current status.
                        board.setAnim(i, board.getStatus(i) - 1);
                    }
                    step++;
                }
                break;
            case 2:
                if(sprites == null){
                    sprites = new Grid[4];
                    for(int i = 0; i < sprites.length; i++){
                        sprites[i] = new Grid();
                        sprites[i].setDepth(51);
                        addItem(sprites[i]);
                    }
                }
                // Skips steps 3 to 6 and goes straight to building the language menu.
                step = 7;
                break;
            case 3: {
                int[] iconIds = {2, 23, 5, 6, 7};
                if(menu != null){
                    menu.dispose();
                }
                menu = new IconMenu();
                menu.setItemCount(iconIds.length);
                menu.setBounds(0, 0, 240, 320);
                menu.setItems(iconIds);
                menu.layoutItems();
                menu.setDepth(50);
                menu.setVisible(true);
                addItem(menu);
                clearSelection();
                resetCursor();
                step++;
                break;
            }
            case 4:
            case 8:
                board.setAnim(9, 2);
                step++;
                break;
            case 5:
            case 9:
                if(board.getStatus(9) == 3){
                    step++;
                }
                break;
            case 6:
                handleMenuSelect();
                break;
            case 7: {
                int[] iconIds = new int[5];
                iconIds[0] = 11;
                iconIds[1] = 14;
                iconIds[2] = 15;
                iconIds[3] = 16;
                iconIds[4] = 17;
                if(menu != null){
                    menu.dispose();
                }
                menu = new IconMenu();
                menu.setItemCount(iconIds.length);
                menu.setBounds(0, 0, 240, 320);
                menu.setItems(iconIds);
                menu.layoutItems();
                menu.setDepth(50);
                menu.setVisible(true);
                addItem(menu);
                clearSelection();
                resetCursor();
                step++;
                break;
            }
            case 10:
                handleSelection();
                break;
            case 11:
                for(int i = 0; i < sprites.length; i++){
                    // The grids sit 30 apart horizontally, at x 60, 90, 120 and 150 for i 0 to 3.
                    // Vertically each sits one cell height below the chosen menu row.
                    sprites[i].setOffset(30 * (2 + i), menu.getItemY(menu.indexOf(selectedItem)) + sprites[i].getCellHeight());
                    sprites[i].spawnUnits(1, menu.indexOf(selectedItem));
                }
                GameEngine.instance.playSound(0);
                step++;
                break;
            case 12:
            case 17:
            case 27:
            case 37:
            case 47:
            case 57:
                // Waits until no grid is busy, then resets each grid. Only cells from index
                // Grid.COLUMNS * 2 upward are respawned.
                if(!anySpriteBusy()){
                    for(int i = 0; i < sprites.length; i++){
                        sprites[i].reset();
                        for(int f = (Grid.COLUMNS * 2); f < sprites[i].getCellCount(); f++){
                            sprites[i].respawnCell(f);
                        }
                    }
                    GameEngine.instance.playSound(1);
                    step++;
                }
                break;
            case 13:
            case 18:
            case 28:
            case 38:
            case 48:
            case 58:
                if(!anySpriteBusy()){
                    step++;
                }
                break;
            case 14:
                GameEngine.instance.setLanguage(GameEngine.language);
                GameEngine.instance.selectFont(0);
                // When GameEngine.started is set, goes to scene 8 and clears the flag, so this
                // branch runs once. Otherwise it returns to scene 3.
                if(GameEngine.started){
                    setScene(8);
                    GameEngine.started = false;
                } else {
                    setScene(3);
                }
                reload();
                break;
            case 16:
            case 26:
            case 36:
            case 46:
            case 56:
                for(int i = 0; i < sprites.length; i++){
                    // (step - 6) / 10 - 1 turns the tens group into a menu row: 16 gives 0, 26
                    // gives 1 and 56 gives 4, which is the order handleMenuSelect assigns.
                    sprites[i].setOffset(30 * (2 + i), menu.getItemY((step - 6) / 10 - 1) + sprites[i].getCellHeight());
                    sprites[i].spawnUnits(1, (step - 6) / 10 - 1);
                }
                GameEngine.instance.playSound(0);
                step++;
                break;
            // Final step of each group. 19 sets Progress.mode to 0 and changes to screen 11
            // without reload; 29, 39, 49 and 59 reload into scenes 8, 5, 6 and 7.
            case 19:
                Progress.mode = 0;
                input.changeScreen(11);
                break;
            case 29:
                setScene(8);
                reload();
                break;
            case 39:
                setScene(5);
                reload();
                break;
            case 49:
                setScene(6);
                reload();
                break;
            case 59:
                setScene(7);
                reload();
                break;
        }
    }

    /**
     * Scene 8 handler: keys 15 and 16 move the selection and 18 confirms. Id 32 opens sounds with
     * 1 and starts them, id 33 closes them, and both return to scene 3. Any other id does nothing.
     */
    private void handleSound(){
        if(input.isKeyPressed(15)){
            menu.selectPrevious();
        }
        if(input.isKeyPressed(16)){
            menu.selectNext();
        }
        if(input.isKeyPressed(18)){
            switch(menu.getSelectedId()){
                case 32:
                    GameEngine.instance.openSounds(1);
                    GameEngine.instance.startSound();
                    setScene(3);
                    reload();
                    break;
                case 33:
                    GameEngine.instance.closeSounds();
                    setScene(3);
                    reload();
                    break;
            }
        }
    }

    /**
     * Handles scene 3 and stepSetup step 6: keys 14 and 17 move the selection. Key 18 maps the id
     * to the start of its stepSetup group; for example id 5, third in the menu, gives 36, and row
     * (36 - 6) / 10 - 1 = 2.
     */
    private void handleMenuSelect(){
        if(input.isKeyPressed(14)){
            menu.selectPrevious();
        }
        if(input.isKeyPressed(17)){
            menu.selectNext();
        }
        if(input.isKeyPressed(18)){
            switch(menu.getSelectedId()){
                case 2:
                    step = 16;
                    break;
                case 5:
                    step = 36;
                    break;
                case 6:
                    step = 46;
                    break;
                case 7:
                    step = 56;
                    break;
                case 23:
                    step = 26;
                    break;
            }
            // Set even when the id matches no case, which leaves step unchanged. There is no
            // reload, so the menu and grids carry over into stepSetup.
            sceneId = 2;
        }
    }

    /**
     * Scene 4 handler: id 10 goes to scene 9, 23 to scene 8 and 35 to scene 3, each through
     * reload.
     */
    private void handleChoice(){
        if(input.isKeyPressed(15)){
            menu.selectPrevious();
        }
        if(input.isKeyPressed(16)){
            menu.selectNext();
        }
        if(input.isKeyPressed(18)){
            switch(menu.getSelectedId()){
                case 10:
                    setScene(9);
                    reload();
                    break;
                case 23:
                    setScene(8);
                    reload();
                    break;
                case 35:
                    setScene(3);
                    reload();
                    break;
            }
        }
    }

    /**
     * Language menu: keys 14 and 17 move the selection. Key 18 or 13 records the id and sets
     * GameEngine.language from it.
     */
    private void handleSelection(){
        if(input.isKeyPressed(14)){
            menu.selectPrevious();
        }
        if(input.isKeyPressed(17)){
            menu.selectNext();
        }
        if(input.isKeyPressed(18) || input.isKeyPressed(13)){
            selectedItem = menu.getSelectedId();
            switch(selectedItem){
                case 11:
                    // The language ids are not in menu order: id 15 maps to 20483 and id 16 maps to
                    // 20482.
                    GameEngine.language = 20480;
                    break;
                case 14:
                    GameEngine.language = 20481;
                    break;
                case 15:
                    GameEngine.language = 20483;
                    break;
                case 16:
                    GameEngine.language = 20482;
                    break;
                case 17:
                    GameEngine.language = 20484;
                    break;
            }
            // Advances even for an id with no case, which leaves GameEngine.language as it was.
            step++;
        }
    }

    /**
     * Scene 5 version of stepSetup's hand-off steps, without sounds. At step 0, ids 46, 47, 48 and
     * 35 map to 16, 26, 36 and 46, which are their rows 0 to 3 in the menu initBaseMenu builds.
     */
    private void handleTutorials(){
        switch(step){
            case 0:
                if(input.isKeyPressed(14)){
                    menu.selectPrevious();
                }
                if(input.isKeyPressed(17)){
                    menu.selectNext();
                }
                if(input.isKeyPressed(18)){
                    switch(menu.getSelectedId()){
                        case 35:
                            step = 46;
                            break;
                        case 46:
                            step = 16;
                            break;
                        case 47:
                            step = 26;
                            break;
                        case 48:
                                step = 36;
                            break;
                    }
                }
                break;
            case 16:
            case 26:
            case 36:
            case 46:
            case 56:
                for(int i = 0; i < sprites.length; i++){
                    sprites[i].setOffset(30 * (2 + i), menu.getItemY((step - 6) / 10 - 1) + sprites[i].getCellHeight());
                    sprites[i].spawnUnits(1, (step - 6) / 10 - 1);
                }
                step++;
                break;
            case 17:
            case 27:
            case 37:
            case 47:
            case 57:
                if(!anySpriteBusy()){
                    for(int i = 0; i < sprites.length; i++){
                        sprites[i].reset();
                        for(int f = (Grid.COLUMNS * 2); f < sprites[i].getCellCount(); f++){
                            sprites[i].respawnCell(f);
                        }
                    }
                    step++;
                }
                break;
            case 18:
            case 28:
            case 38:
            case 48:
            case 58:
                if(!anySpriteBusy()){
                    step++;
                }
                break;
            // 19, 29 and 39 set Progress.mode to 1, 2 and 3 and change to screen 10. 49, reached
            // through id 35, reloads into scene 3.
            case 19:
                Progress.mode = 1;
                input.changeScreen(10);
                break;
            case 29:
                Progress.mode = 2;
                input.changeScreen(10);
                break;
            case 39:
                Progress.mode = 3;
                input.changeScreen(10);
                break;
            case 49:
                setScene(3);
                reload();
                break;
        }
    }

    /**
     * Scene 6 handler: the banner has no selection, so key 18 simply returns to scene 3.
     */
    private void handleBack(){
        if(input.isKeyPressed(18)){
            setScene(3);
            reload();
        }
    }

    /**
     * Scene 7 handler: id 32 calls Engine.openScreen(3), and id 33 returns to scene 3 through
     * reload.
     */
    private void handleExit(){
        if(input.isKeyPressed(15)){
            menu.selectPrevious();
        }
        if(input.isKeyPressed(16)){
            menu.selectNext();
        }
        if(input.isKeyPressed(18)){
            switch(menu.getSelectedId()){
                case 32:
                    Engine.openScreen(3);
                    break;
                case 33:
                    setScene(3);
                    reload();
                    break;
            }
        }
    }

}
