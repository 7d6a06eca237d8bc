/*
 * Runs a board that is COLUMNS wide. Row 0 holds one unit cell per column, row 1 a marker per
 * column, and the next ROWS rows burst sprites that a column throws out when it scores. placeUnit
 * adds units from left to right by advancing cursor, and the fill, clear, drop, shift, remove and
 * score methods walk back from cursor over the last n cells. A phase is rewritten by subtracting
 * the old phase from the state and adding the new one. updateUnits advances phases as animations
 * end and keeps cellFilled current, while moveUnits shifts burst sprites relative to the static
 * target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Grid extends Board {
    private boolean inPlay;
    /**
     * Screen point shared by every Grid and set through setTarget; it is -1, -1 until then.
     * isAtTarget compares only the y value.
     */
    private static int[] target;
    /**
     * One flag per column, true while the column's unit or any of its burst sprites is still
     * shown; isClear returns true when no flag is set.
     */
    private boolean[] cellFilled;
    /**
     * offsetX and offsetY are added to sprite positions both when drawing and when comparing with
     * target, so target is in screen coordinates.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Number of units placed, from 0 to COLUMNS, and so the index of the next free cell in row 0.
     */
    private int cursor;
    private int cellHeight;
    public static int COLUMNS;
    public static int ROWS;
    private int roundScore;
    private int bonus;
    /**
     * kills rises by one for each burst sprite that spawnBurst creates and falls by one for each
     * respawnCell call; totalKills is its snapshot at collectScore.
     */
    private int kills;
    private int totalKills;
    
    static {
        Grid.COLUMNS = 7;
        Grid.ROWS = 20;
    }
    
    public Grid() {
        this.cellHeight = 28;
        this.init();
    }
    
    public void init() {
        // Room for the unit row, the marker row and ROWS burst rows: 7 * 22 = 154 slots by
        // default.
        this.reserve(Grid.COLUMNS * (Grid.ROWS + 2));
        Grid.target = new int[2];
        Grid.target[0] = -1;
        Grid.target[1] = -1;
        this.kills = 0;
        // Slots below COLUMNS are moved by setPartPos to stack above y 0, with column i at -28 *
        // (i + 1) by default. All other slots start at their column's getX and getY.
        for (int i = 0; i < this.capacity; ++i) {
            if (i < Grid.COLUMNS) {
                this.placeSprite(4098, 4096, 0, 0, 0);
                this.setPartPos(i, this.getX(i), 0 - this.cellHeight * (i + 1));
            }
            else {
                this.placeSprite(4099, 4097, 0, this.getX(i % Grid.COLUMNS), this.getY(i % Grid.COLUMNS));
            }
        }
        this.offsetX = 0;
        this.offsetY = 0;
        this.cursor = 0;
        this.inPlay = false;
        this.cellFilled = new boolean[Grid.COLUMNS];
        for (int i = 0; i < Grid.COLUMNS; ++i) {
            this.cellFilled[i] = false;
        }
    }
    
    public void reset() {
        // A Grid with capacity 0 is built again by init. Otherwise every non-zero slot is reset
        // with setAnim(i, 0) and the counters are zeroed, keeping the existing sprites.
        if (this.capacity == 0) {
            this.init();
        }
        else {
            for (int i = 0; i < this.capacity; ++i) {
                if (this.states[i] != 0) {
                    this.setAnim(i, 0);
                }
            }
            this.cursor = 0;
            this.kills = 0;
            this.totalKills = 0;
            this.bonus = 0;
            this.roundScore = 0;
            this.inPlay = false;
        }
    }
    
    public static void setTarget(final int n, final int n2) {
        Grid.target[0] = n;
        Grid.target[1] = n2;
    }
    
    public void setInPlay(final boolean inPlay) {
        this.inPlay = inPlay;
    }
    
    public boolean isInPlay() {
        return this.inPlay;
    }
    
    public int getCellHeight() {
        return this.cellHeight;
    }
    
    /**
     * Counts zero states from cursor to the end of row 0. Cells before cursor are not counted,
     * even if they have been cleared.
     */
    public int countEmpty() {
        int n = 0;
        for (int i = this.cursor; i < Grid.COLUMNS; ++i) {
            if (this.states[i] == 0) {
                ++n;
            }
        }
        return n;
    }
    
    // a cell state is encoded as group * 6 + phase + 1
    public int getLastGroup() {
        // With cursor 3 and states[2] = 13, the result is (13 - 1) / 6 = 2; with no units placed
        // the result is -1.
        return (this.cursor == 0) ? -1 : ((this.states[this.cursor - 1] - 1) / 6);
    }
    
    /**
     * Length of the run of cells ending at cursor - 1 that share the last cell's group. For
     * example, groups 1, 2, 2 give 2.
     */
    public int countGroup() {
        final int lastGroup = this.getLastGroup();
        int n = 0;
        if (lastGroup != -1) {
            for (int i = this.cursor - 1; i >= 0; --i) {
                if ((this.states[i] - 1) / 6 != lastGroup) {
                    return n;
                }
                ++n;
            }
            return n;
        }
        return 0;
    }
    
    public boolean isClear() {
        boolean b = false;
        for (int i = 0; i < Grid.COLUMNS; ++i) {
            if (this.cellFilled[i]) {
                b = true;
            }
        }
        return !b;
    }
    
    public int getBonus() {
        return this.bonus;
    }
    
    public int computeScore() {
        // Zero when nothing was scored or no bursts were spawned, which also keeps the division
        // below from dividing by zero.
        if (this.bonus == 0 || this.totalKills == 0) {
            this.roundScore = 0;
        }
        else {
            // Scales bonus by the share of spawned bursts that respawnCell has taken back. Bonus
            // 500, totalKills 40 and kills 10 give 500 * 30 / 40 = 375.
            this.roundScore = this.bonus * (this.totalKills - this.kills) / this.totalKills;
        }
        return this.roundScore;
    }
    
    /**
     * Gives each empty cell among the n from cursor group n2 in phase 3, since n2 * 6 + 4 = n2 * 6
     * + 3 + 1. cursor + n must stay within the states array.
     */
    public void fillCells(final int n, final int n2) {
        for (int i = this.cursor; i < this.cursor + n; ++i) {
            if (this.states[i] == 0) {
                this.states[i] = n2 * 6 + 4;
                this.sprites[i].setAnimation(this.states[i]);
            }
        }
    }
    
    public void clearCells(final int n) {
        for (int i = this.cursor; i < this.cursor + n; ++i) {
            if (this.states[i] != 0) {
                this.states[i] = 0;
                this.sprites[i].setAnimation(this.states[i]);
            }
        }
    }
    
    /**
     * Over the last n placed cells, sets the markers first and then the units.
     */
    public void dropCells(final int n) {
        this.markRows(n, true);
        this.markRows(n, false);
    }
    
    /**
     * Walks from cursor - 1 down to cursor - n. With b true it sets each column's marker to 2;
     * with b false it moves each unit to phase 3. Cells already in that state are skipped so their
     * animation is not restarted.
     */
    public void markRows(final int n, final boolean b) {
        for (int i = this.cursor - 1, n2 = this.cursor - n; i >= n2; --i) {
            if (b) {
                if (this.states[i + Grid.COLUMNS] == 2) {
                    continue;
                }
                this.states[i + Grid.COLUMNS] = 2;
                this.sprites[i + Grid.COLUMNS].setAnimation(this.states[i + Grid.COLUMNS]);
            }
            else {
                if ((this.states[i] - 1) % 6 == 3) {
                    continue;
                }
                // State 8 (group 1, phase 1) becomes 8 - 1 = 7 and then 7 + 3 = 10, which is phase
                // 3.
                this.states[i] -= (this.states[i] - 1) % 6;
                this.states[i] += 3;
                this.sprites[i].setAnimation(this.states[i]);
            }
        }
    }
    
    /**
     * Runs from the last column down to cursor - n. Columns below cursor move to phase 2, and
     * every visited column has its marker cleared, including columns at or past cursor.
     */
    public void shiftRows(final int n) {
        for (int i = Grid.COLUMNS - 1, n2 = this.cursor - n; i >= n2; --i) {
            if (i <= this.cursor - 1) {
                this.states[i] -= (this.states[i] - 1) % 6;
                this.states[i] += 2;
                this.sprites[i].setAnimation(this.states[i]);
            }
            this.states[i + Grid.COLUMNS] = 0;
            this.sprites[i + Grid.COLUMNS].setAnimation(this.states[i + Grid.COLUMNS]);
        }
    }
    
    /**
     * Puts each of the last n cells in phase 5 with marker 1 and pulls cursor back by n, so
     * placeUnit reuses those cells.
     */
    public void removeCells(final int n) {
        for (int i = this.cursor - 1, n2 = this.cursor - n; i >= n2; --i) {
            this.markDone(i);
            --this.cursor;
        }
    }
    
    public int collectScore() {
        this.roundScore = 0;
        // The loop bound is computed once from countGroup before cursor starts shrinking inside
        // the loop.
        for (int i = this.cursor - 1, n = this.cursor - this.countGroup(); i >= n; --i) {
            this.spawnBurst(i);
            // Cell i scores 100 plus 10 per index, so cell 0 gives 100 and cell 3 gives 100 * 1300
            // / 1000 = 130.
            this.roundScore += 100 * (1000 + 100 * i) / 1000;
            --this.cursor;
        }
        // bonus and totalKills record this round for computeScore, and kills already includes the
        // bursts just spawned.
        this.bonus = this.roundScore;
        this.totalKills = this.kills;
        return this.roundScore;
    }
    
    /**
     * Places n units of group n2 and returns true once the row has been full. After the first
     * failure, the remaining placeUnit calls are skipped.
     */
    public boolean spawnUnits(final int n, final int n2) {
        boolean b = false;
        for (int i = 0; i < n; ++i) {
            if (!b && !this.placeUnit(n2)) {
                b = true;
            }
        }
        return b;
    }
    
    public boolean spawnRandom(final int n, final int n2) {
        boolean b = false;
        for (int i = 0; i < n; ++i) {
            if (!b && !this.placeUnit(this.randomIndex(n2))) {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * Puts cell n in phase 4. Each of its ROWS burst sprites then gets a random state from 3 to 6
     * and a nudge of 0 to cellHeight - 1 in x and y, and each one is counted in kills.
     */
    private void spawnBurst(final int n) {
        this.states[n] -= (this.states[n] - 1) % 6;
        this.states[n] += 4;
        this.sprites[n].setAnimation(this.states[n]);
        this.cellFilled[n] = true;
        for (int i = 0; i < Grid.ROWS; ++i) {
            this.states[n + Grid.COLUMNS * (2 + i)] = GameEngine.nextRandom() % 4 + 3;
            this.sprites[n + Grid.COLUMNS * (2 + i)].setAnimation(this.states[n + Grid.COLUMNS * (2 + i)]);
            this.sprites[n + Grid.COLUMNS * (2 + i)].setX(this.sprites[n + Grid.COLUMNS * (2 + i)].getX() + GameEngine.nextRandom() % this.cellHeight);
            this.sprites[n + Grid.COLUMNS * (2 + i)].setY(this.sprites[n + Grid.COLUMNS * (2 + i)].getY() + GameEngine.nextRandom() % this.cellHeight);
            ++this.kills;
        }
    }
    
    /**
     * Moves every placed unit to phase 4 and marks its column filled, the same phase spawnBurst
     * uses but without creating bursts.
     */
    public void updateStates() {
        for (int i = 0; i < Grid.COLUMNS; ++i) {
            if (this.states[i] != 0) {
                this.states[i] -= (this.states[i] - 1) % 6;
                this.states[i] += 4;
                this.sprites[i].setAnimation(this.states[i]);
                this.cellFilled[i] = true;
            }
        }
    }
    
    private void markDone(final int n) {
        this.states[n] -= (this.states[n] - 1) % 6;
        this.states[n] += 5;
        this.sprites[n].setAnimation(this.states[n]);
        this.states[n + Grid.COLUMNS] = 1;
        this.sprites[n + Grid.COLUMNS].setAnimation(this.states[n + Grid.COLUMNS]);
        this.cellFilled[n] = true;
    }
    
    private int randomIndex(final int n) {
        // Returns a group from 0 to n % 5 + 3. For n = 7, 7 % 5 + 4 = 6, so the group is 0 to 5.
        return GameEngine.nextRandom() % (n % 5 + 4);
    }
    
    private boolean placeUnit(final int n) {
        // Fails once cursor reaches COLUMNS; otherwise writes group n in phase 0 at cursor.
        if (this.cursor + 1 > Grid.COLUMNS) {
            return false;
        }
        this.states[this.cursor] = 1 + n * 6;
        this.sprites[this.cursor].setAnimation(this.states[this.cursor]);
        this.cellFilled[this.cursor] = true;
        ++this.cursor;
        return true;
    }
    
    /**
     * n is a slot index, so n % COLUMNS picks the column whose start position the slot returns to.
     */
    public void respawnCell(final int n) {
        this.setPartPos(n, this.getX(n % Grid.COLUMNS), this.getY(n % Grid.COLUMNS));
        this.setAnim(n, 0);
        --this.kills;
    }
    
    /**
     * For each live burst sprite, with dx and dy its offset-adjusted distance from target, shifts
     * x by dx * |speed| / dy. For example, dx 30, dy 60 and speed 4 move x back by 2. Sprites
     * level with the target (dy 0) are not moved.
     */
    private void moveUnits() {
        for (int i = 0; i < Grid.COLUMNS; ++i) {
            for (int j = 0; j < Grid.ROWS; ++j) {
                int n = i + Grid.COLUMNS * (2 + j);
                if (this.states[n] != 0) {
                    n = this.sprites[n].getX() + this.offsetX;
                    final int abs = Math.abs(this.sprites[i + Grid.COLUMNS * (2 + j)].getSpeed());
                    final int n2 = Grid.target[1] - (this.sprites[i + Grid.COLUMNS * (2 + j)].getY() + this.offsetY);
                    final int n3 = Grid.target[0] - n;
                    if (n2 != 0) {
                        if (Grid.target[0] > this.sprites[i + Grid.COLUMNS * (2 + j)].getX()) {
                            this.sprites[i + Grid.COLUMNS * (2 + j)].setX(n - this.offsetX - n3 * abs / n2);
                        }
                        else {
                            this.sprites[i + Grid.COLUMNS * (2 + j)].setX(n - this.offsetX - n3 * abs / n2);
                        }
                    }
                }
            }
        }
    }
    
    public boolean isAtTarget(final int n) {
        // True when slot n is live and its screen y is at or above target's y.
        return this.states[n] != 0 && this.sprites[n].getY() + this.offsetY <= Grid.target[1];
    }
    
    public void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    
    public void updateUnits() {
        if (!this.isActive()) {
            return;
        }
        // Only layers whose getKind is 2 are advanced, using the scene timer's elapsed time.
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.layers[i] != null) {
                if (this.layers[i].getKind() == 2) {
                    this.sprites[i].update(GameEngine.scene.timer.elapsed);
                    if (i < Grid.COLUMNS) {
                        // When a unit's animation wraps to frame 0, phase 4 or 5 ends the cell and
                        // returns its state and marker to 0. Phases 0 to 3 step to the next phase,
                        // so state 8 becomes 9.
                        if (this.sprites[i].getFrame() == 0) {
                            if ((this.sprites[i].getAnimation() - 1) % 6 > 3) {
                                this.states[i] = 0;
                                this.states[i + Grid.COLUMNS] = 0;
                                this.sprites[i + Grid.COLUMNS].setAnimation(this.states[i + Grid.COLUMNS]);
                            }
                            else {
                                ++this.states[i];
                            }
                            this.sprites[i].setAnimation(this.states[i]);
                        }
                        // Once a unit is empty or in phase 2 or 3, its column's flag is recomputed
                        // from its burst sprites, so the column stays filled while any burst is
                        // live.
                        if (this.states[i] == 0 || (this.states[i] - 1) % 6 == 2 || (this.states[i] - 1) % 6 == 3) {
                            this.cellFilled[i] = false;
                            for (int j = 0; j < Grid.ROWS; ++j) {
                                if (this.states[i + Grid.COLUMNS * (2 + j)] != 0) {
                                    this.cellFilled[i] = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        this.moveUnits();
    }
    
    // A column is stepped by its own rules, never by Board's status rule.
    public void step() {
        this.updateUnits();
    }
    
    /**
     * Draws each non-null layer at its stored position shifted by offsetX and offsetY,
     * untransformed.
     */
    public void paint(final Graphics graphics) {
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.layers[i] != null) {
                this.layers[i].draw(graphics, this.positions[i][0] + this.offsetX, this.positions[i][1] + this.offsetY, 0);
            }
        }
    }
}
