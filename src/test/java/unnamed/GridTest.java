/*
 * Tests one Grid column on its own after Host.start, stepping it once a frame with updateUnits. A
 * state value is group * 6 plus a small phase number, and 0 is an empty slot. Here phase 1 is a
 * unit just placed, 3 one that has settled, and 5 one that has been collected. Cells from COLUMNS
 * * 2 on are particles, which collectScore launches toward the shared target set with setTarget.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules of a column: runs, scoring, particles and the phases of its units. */
public class GridTest {
    private Grid grid;

    @Before
    public void column() throws Exception {
        Host.start();
        grid = new Grid();
    }

    private void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Host.frame();
            grid.updateUnits();
        }
    }

    @Test
    public void onlyTheTrailingRunOfOneGroupCounts() {
        assertEquals(-1, grid.getLastGroup());
        assertEquals(0, grid.countGroup());
        // Two units of group 1 and then three of group 2 fill 5 of the 7 slots, and only the top
        // run of three counts.
        grid.spawnUnits(2, 1);
        grid.spawnUnits(3, 2);
        assertEquals(2, grid.getLastGroup());
        assertEquals(3, grid.countGroup());
        assertEquals(2, grid.countEmpty());
        // Units that do not fit are reported.
        assertFalse(grid.spawnUnits(2, 0));
        assertTrue(grid.spawnUnits(1, 0));
    }

    @Test
    public void aPlacedUnitSettlesAndAnEmptySlotStaysEmpty() throws Exception {
        grid.spawnUnits(1, 3);
        assertEquals(3 * 6 + 1, grid.states[0]);
        assertFalse(grid.isClear());
        frames(30);
        // After 30 frames the unit has gone from phase 1 to phase 3.
        assertEquals(3 * 6 + 3, grid.states[0]);
        assertEquals(0, grid.states[1]);
        assertTrue(grid.isClear());
    }

    @Test
    public void aSuspendedColumnDoesNotAnimate() throws Exception {
        grid.spawnUnits(1, 3);
        grid.setActive(false);
        frames(30);
        assertEquals(3 * 6 + 1, grid.states[0]);
    }

    @Test
    public void collectingScoresTheRunAndItsParticlesScaleIt() throws Exception {
        grid.spawnUnits(5, 0);
        grid.spawnUnits(2, 1);
        frames(30);
        // The run sits at slots 5 and 6: 150 + 160.
        assertEquals(310, grid.collectScore());
        assertEquals(0, grid.getLastGroup());
        assertEquals(1 * 6 + 5, grid.states[6]);
        // Nothing is scored until particles arrive.
        assertEquals(0, grid.computeScore());
        Grid.setTarget(0, -1000);
        for (int j = Grid.COLUMNS * 2; j < Grid.COLUMNS * 2 + 10; j++) {
            grid.respawnCell(j);
        }
        // Ten particles respawned, out of the 40 the expected value assumes, give 310 * 10 / 40,
        // which is 77 in integer division, while the bonus keeps the full 310.
        assertEquals(310 * 10 / 40, grid.computeScore());
        assertEquals(310, grid.getBonus());
    }

    /** Bursts one settled unit of a column at the bottom of the screen; returns its first particle. */
    private int burstToward(int targetX) throws Exception {
        // The offset puts the column low on the screen, so its particles must rise toward y 32.
        grid.setOffset(60, 268);
        grid.spawnUnits(1, 2);
        frames(30);
        Grid.setTarget(targetX, 32);
        grid.collectScore();
        // The first particle cell comes right after the COLUMNS * 2 cells of the column.
        return 0 + Grid.COLUMNS * 2;
    }

    @Test
    public void particlesFlyUpToTheTargetAndTheBurstUnitClears() throws Exception {
        int particle = burstToward(200);
        assertFalse(grid.isAtTarget(particle));
        int y = grid.getY(particle);
        frames(2);
        assertTrue(grid.getY(particle) < y);
        for (int i = 0; i < 200 && !grid.isAtTarget(particle); i++) {
            frames(1);
        }
        assertTrue(grid.isAtTarget(particle));
        assertEquals(0, grid.states[0]);
        // The column is not clear while particles remain, and respawning every particle cell
        // clears it a frame later.
        assertFalse(grid.isClear());
        for (int j = Grid.COLUMNS * 2; j < grid.getCellCount(); j++) {
            grid.respawnCell(j);
        }
        frames(1);
        assertTrue(grid.isClear());
    }

    @Test
    public void particlesSteerTowardATargetOnTheirLeft() throws Exception {
        int particle = burstToward(0);
        int x = grid.getX(particle);
        frames(5);
        assertTrue(grid.getX(particle) < x);
    }
}
