/*
 * Plays one animation at a time from an AnimationSet over a shared array of SpriteFrames, stepping
 * through the animation's frames by the milliseconds given to update. Each row of the animation's
 * sequence gives the frame index, its time and its boxes. The draw and measuring methods look up
 * the current row's frame index and pass the call to that SpriteFrame, or give 0 when the index is
 * negative. The position lives in pos, which the board shares, so the move that update makes by
 * the animation's speed shows in the board's positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A board part that plays the animations of one set over the frames of one frame set.
 */
public class AnimatedSprite extends Drawable {
    /** x and y; Board.positions holds this same array. */
    final int[] pos = new int[2];
    private final AnimationSet set;
    private final SpriteFrame[] frames;
    private int animation;
    private int frame;
    private int time;
    private boolean ended;

    AnimatedSprite(final AnimationSet set, final SpriteFrame[] frames) {
        this.set = set;
        this.frames = frames;
    }

    public void setAnimation(final int animation) {
        this.animation = animation;
        this.frame = 0;
        this.time = 0;
        this.ended = false;
    }

    public int getAnimation() {
        return this.animation;
    }

    public void update(final int ms) {
        final int[][] sequence = this.set.frames[this.animation];
        // Moves by the speed once per update, however many milliseconds the update covers.
        this.pos[1] += this.getSpeed();
        // Cleared on every update, so getFrame reports 0 only for the single update that finished
        // a cycle.
        this.ended = false;
        this.time += ms;
        // One update can cover several frames: with times 100, 100, 100, time 30 and ms 250, time
        // becomes 280, passes frame 0 (180 left) and frame 1 (80 left) and stops on frame 2.
        while (this.time >= sequence[this.frame][1]) {
            if (this.frame + 1 < sequence.length) {
                this.time -= sequence[this.frame][1];
                ++this.frame;
            }
            else if (this.set.hold[this.animation]) {
                // A held animation stays on its last frame with its time reset, so it never ends.
                this.time = 0;
                break;
            }
            else {
                // Wraps to frame 0 and keeps the leftover time, which the next update goes on
                // spending.
                this.time -= sequence[this.frame][1];
                this.frame = 0;
                this.ended = true;
                break;
            }
        }
    }

    /**
     * The frame shown, counted from 1; 0 right after an update that finished a cycle of an
     * animation that does not hold.
     */
    public int getFrame() {
        return this.ended ? 0 : this.frame + 1;
    }

    public int getX() {
        return this.pos[0];
    }

    public void setX(final int x) {
        this.pos[0] = x;
    }

    public int getY() {
        return this.pos[1];
    }

    public void setY(final int y) {
        this.pos[1] = y;
    }

    public int getSpeed() {
        return this.set.speed[this.animation];
    }

    private SpriteFrame current() {
        // Column 0 of the row is the frame index; a negative index shows nothing.
        final int index = this.set.frames[this.animation][this.frame][0];
        return (index < 0) ? null : this.frames[index];
    }

    public int getDrawX(final int flags) {
        return (this.current() == null) ? 0 : this.current().getDrawX(flags);
    }

    public int getDrawY(final int flags) {
        return (this.current() == null) ? 0 : this.current().getDrawY(flags);
    }

    public int getAdvance(final int flags) {
        return (this.current() == null) ? 0 : this.current().getAdvance(flags);
    }

    public int getAdvanceHeight(final int flags) {
        return (this.current() == null) ? 0 : this.current().getAdvanceHeight(flags);
    }

    public int getBounds(final int flags, final int[] rect, final int index) {
        final int[] data = this.set.frames[this.animation][this.frame];
        // A row holds the index, the time and then four numbers per box, so a row of 10 numbers
        // has 2 boxes; when index is not below that count, rect is left as it was.
        final int count = (data.length - 2) / 4;
        if (index < count) {
            System.arraycopy(data, 2 + 4 * index, rect, 0, 4);
        }
        return count;
    }

    public int getKind() {
        return 2;
    }

    public void draw(final Graphics g, final int x, final int y, final int flags) {
        if (this.current() != null) {
            this.current().draw(g, x, y, flags);
        }
    }
}
