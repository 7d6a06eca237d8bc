package unnamed;

/**
 * The animations of one set, read by Assets.loadAnimations. frames[a][f] holds the frame index
 * in the frame set (-1 draws nothing), the frame's time in ms, then its boxes as x, y, w, h.
 */
public class AnimationSet {
    /**
     * Indexed by animation number, then frame; hold and speed share the animation number.
     */
    int[][][] frames;
    /** An animation that holds stays on its last frame; any other one starts over. */
    boolean[] hold;
    /** Pixels a frame that a sprite moves down (up when negative) while it plays. */
    int[] speed;
}
