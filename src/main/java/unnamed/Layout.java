package unnamed;

/**
 * Where the menu screens put their board.
 */
public class Layout {
    /**
     * One-element arrays: the fields are final but the value inside can still be changed.
     */
    public static final int[] startX = { 0 };
    public static final int[] startY = { 0 };
}
