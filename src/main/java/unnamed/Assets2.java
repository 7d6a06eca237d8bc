package unnamed;

/**
 * The backdrop of each of the five backgrounds: the colours of the upper and lower half of the
 * play screen.
 */
public class Assets2 {
    public static final int[] backdropX = { 0x102040, 0x301030, 0x103020, 0x302810, 0x202020 };
    public static final int[] backdropY = { 0x081830, 0x200820, 0x082010, 0x201808, 0x101010 };
}
