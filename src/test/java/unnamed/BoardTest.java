package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Frame sets, animation sets and the parts of a board. */
public class BoardTest {
    @Test
    public void loadsAFrameSet() throws Exception {
        Host.device();
        // Empties the cache so the set is read again from its resource.
        Assets.releaseCache();
        SpriteFrame[] frames = Assets.loadFrames(3075);
        assertEquals(3, frames.length);
        assertEquals(-240, frames[0].x);
        assertEquals(32, frames[0].y);
        // Frames lie side by side in one image: three of width 240 make the 720 checked below.
        assertEquals(240, frames[1].srcX);
        assertEquals(240, frames[0].width);
        assertEquals(16, frames[2].height);
        assertEquals(720, frames[2].image.getWidth());
        // A set with no resource, such as the fonts, is none, and text falls back to the phone's font.
        assertNull(Assets.loadFrames(18432));
    }

    @Test
    public void loadsAnAnimationSet() {
        AnimationSet set = Assets.loadAnimations(3080);
        assertEquals(5, set.frames.length);
        assertFalse(set.hold[0]);
        assertTrue(set.hold[1]);
        assertEquals(-1, set.frames[0][0][0]);
        assertEquals(100, set.frames[0][0][1]);
        AnimatedSprite sprite = new AnimatedSprite(set, null);
        int[] box = new int[4];
        assertEquals(5, sprite.getBounds(0, box, 4));
        assertArrayEquals(new int[] { 156, 4, 80, 24 }, box);
        assertEquals(-6, Assets.loadAnimations(4099).speed[3]);
    }

    private static void steps(Board board, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            Host.frame();
            board.step();
        }
    }

    @Test
    public void evenAnimationsPlayOnceAndMoveOnToTheOddOneWhichHolds() throws Exception {
        Host.start();
        Board board = new Board();
        // Room for both parts must be reserved before placing them.
        board.reserve(2);
        board.placeFrame(3079, 3074, 0, 0, 0);
        board.placeSprite(3080, 3075, 0, 0, 0);
        // 40 frames let animation 0 play out and pass to animation 1, which holds.
        steps(board, 40);
        assertEquals(1, board.getStatus(0));
        // A part placed with placeSprite keeps the status it is given.
        assertEquals(0, board.getStatus(1));
        board.setAnim(0, 2);
        board.step();
        assertEquals(2, board.getStatus(0));
        // Animation 2 plays once and passes to 3.
        steps(board, 40);
        assertEquals(3, board.getStatus(0));
    }

    @Test
    public void boundsAndPartRectsAreInBoardSpace() throws Exception {
        Host.device();
        Board board = new Board();
        board.reserve(2);
        board.placeSprite(6164, 6149, 0, 10, 20);
        board.placeFrame(3078, 3073, 5, 0, 0);
        assertArrayEquals(new int[] { 14, 64, 232, 224 }, board.getBounds(0, 2));
        // The right door's track lies left of it, so it is put at the right edge of the box.
        board.setPartRect(1, board.getBounds(0, 2));
        // 14 + 232 = 246 is the box's right edge. The part is drawn back 232 from it.
        assertEquals(14 + 232, board.getX(1));
        assertEquals(-232, board.getOffsetX(1));
        assertEquals(224, board.getHeight(1));
    }
}
