/*
 * Describes one rectangular region of a shared Image and draws it, optionally mirrored with the
 * transform bits of Graphics.drawRegion. setFields fills the geometry from a ten-short record, and
 * setImage gives every frame of a set the same image built from one byte array. In getX, getY, the
 * getDraw methods and draw, bit 1 of the transform mirrors horizontally and bit 0 vertically, so a
 * mirrored box sits at -(offset + size) instead of at offset. The static helpers apply the same
 * transforms to raw int or byte pixel arrays n wide and n2 high.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame extends Drawable {
    static final short[] ROTATE_TABLE;
    public short x;
    public short y;
    public short width;
    public short height;
    public short u;
    public short v;
    /**
     * advance and pixelHeight, together with u and v, describe the second box that getDrawX,
     * getDrawY and getBounds report.
     */
    public short advance;
    public short pixelHeight;
    public byte flipFlag;
    /**
     * Top-left corner of the region inside image; x and y are the draw offset from the anchor
     * point.
     */
    short srcX;
    short srcY;
    private static int seed;
    Image image;
    
    static {
        ROTATE_TABLE = new short[] { 0, 16384, 8192, 24576 };
        SpriteFrame.seed = 55524;
    }
    
    /**
     * Copies the geometry and flipFlag, but not srcX, srcY or image.
     */
    void copyTo(final SpriteFrame spriteFrame) {
        spriteFrame.x = this.x;
        spriteFrame.y = this.y;
        spriteFrame.width = this.width;
        spriteFrame.height = this.height;
        spriteFrame.u = this.u;
        spriteFrame.v = this.v;
        spriteFrame.advance = this.advance;
        spriteFrame.pixelHeight = this.pixelHeight;
        spriteFrame.flipFlag = this.flipFlag;
    }
    
    public int getX(final int n) {
        // With bit 1 set, the box is mirrored about the anchor: x 2 and width 10 give -12.
        return ((n & 0x2) == 0x0) ? this.x : (-(this.x + this.width));
    }
    
    public int getY(final int n) {
        return ((n & 0x1) == 0x0) ? this.y : (-(this.y + this.height));
    }
    
    public int getWidth(final int n) {
        return this.width;
    }
    
    public int getHeight(final int n) {
        return this.height;
    }
    
    @Override
    public final int getDrawX(final int n) {
        // Mirrored as in getX: x 2, u 3 and advance 8 give 5 plain, or -13 with bit 1 set.
        return ((n & 0x2) == 0x0) ? (this.x + this.u) : (-(this.x + this.u + this.advance));
    }
    
    @Override
    public final int getDrawY(final int n) {
        return ((n & 0x1) == 0x0) ? (this.y + this.v) : (-(this.y + this.v + this.pixelHeight));
    }
    
    @Override
    public final int getAdvance(final int n) {
        return this.advance;
    }
    
    @Override
    public final int getAdvanceHeight(final int n) {
        return this.pixelHeight;
    }
    
    @Override
    public int getBounds(final int n, final int[] array, final int n2) {
        // Fills array with x, y, width, height and -1 only when the box has positive size and
        // array holds at least five ints. Returns the number of boxes written, 0 or 1.
        final boolean b = this.advance > 0 && this.pixelHeight > 0;
        if (b && array.length >= 5) {
            array[0] = this.getDrawX(n);
            array[1] = this.getDrawY(n);
            array[2] = this.getAdvance(n);
            array[3] = this.getAdvanceHeight(n);
            array[4] = -1;
        }
        return b ? 1 : 0;
    }
    
    @Override
    public int getKind() {
        return 0;
    }
    
    static void transformInts(final int[] array, final int n, final int n2, final int n3) {
        // Transform 3, a 180-degree turn, reverses the whole array. Otherwise bit 1 mirrors each
        // row and bit 0 flips the rows top to bottom, matching Sprite's TRANS_MIRROR and
        // TRANS_MIRROR_ROT180.
        if (n3 == 3) {
            reverseInts(array, n, n2);
        }
        else {
            if ((n3 & 0x2) != 0x0) {
                mirrorRows(array, n, n2);
            }
            if ((n3 & 0x1) != 0x0) {
                flipColumns(array, n, n2);
            }
        }
    }
    
    static void reverseInts(final int[] array, final int n, final int n2) {
        // Reverses the whole array without reading n or n2, so the array must hold exactly one
        // image.
        int length = array.length - 1;
        int i = 0;
        while (i < length) {
            final int n3 = array[i];
            array[i] = array[length];
            array[length] = n3;
            ++i;
            --length;
        }
    }
    
    /**
     * For each of the n2 rows of width n, swaps values from both ends inward. With n >>> 1 swaps,
     * the middle pixel of an odd-width row stays in place.
     */
    static void mirrorRows(final int[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i = 0; i < n2; ++i) {
            int n4 = n3;
            int n5 = n3 + n - 1;
            final int n6 = n >>> 1;
            for (int j = 0; j < n6; ++j) {
                final int n7 = array[n4];
                array[n4] = array[n5];
                array[n5] = n7;
                ++n4;
                --n5;
            }
            n3 += n;
        }
    }
    
    /**
     * For each column, swaps row r with row n2 - 1 - r, stepping by the row width n.
     */
    static void flipColumns(final int[] array, final int n, final int n2) {
        for (int i = 0; i < n; ++i) {
            int n3 = i;
            int n4 = n3 + n * (n2 - 1);
            final int n5 = n2 >>> 1;
            for (int j = 0; j < n5; ++j) {
                final int n6 = array[n3];
                array[n3] = array[n4];
                array[n4] = n6;
                n3 += n;
                n4 -= n;
            }
        }
    }
    
    /**
     * Same transforms as transformInts, applied to one byte per pixel.
     */
    static void transformBytes(final byte[] array, final int n, final int n2, final int n3) {
        if (n3 == 3) {
            reverseBytes(array, n, n2);
        }
        else {
            if ((n3 & 0x2) != 0x0) {
                mirrorRowsBytes(array, n, n2);
            }
            if ((n3 & 0x1) != 0x0) {
                flipColumnsBytes(array, n, n2);
            }
        }
    }
    
    static void reverseBytes(final byte[] array, final int n, final int n2) {
        int length = array.length - 1;
        int i = 0;
        while (i < length) {
            final byte b = array[i];
            array[i] = array[length];
            array[length] = b;
            ++i;
            --length;
        }
    }
    
    static void mirrorRowsBytes(final byte[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i = 0; i < n2; ++i) {
            int n4 = n3;
            int n5 = n3 + n - 1;
            final int n6 = n >>> 1;
            for (int j = 0; j < n6; ++j) {
                final byte b = array[n4];
                array[n4] = array[n5];
                array[n5] = b;
                ++n4;
                --n5;
            }
            n3 += n;
        }
    }
    
    static void flipColumnsBytes(final byte[] array, final int n, final int n2) {
        for (int i = 0; i < n; ++i) {
            int n3 = i;
            int n4 = n3 + n * (n2 - 1);
            final int n5 = n2 >>> 1;
            for (int j = 0; j < n5; ++j) {
                final byte b = array[n3];
                array[n3] = array[n4];
                array[n4] = b;
                n3 += n;
                n4 -= n;
            }
        }
    }
    
    public void draw(final Graphics graphics, final int n, final int n2, final int n3) {
        // Turns the anchor into the region's top-left corner, mirrored as in getX and getY,
        // because drawRegion is given TOP | LEFT.
        final int n4 = n + (((n3 & 0x2) == 0x0) ? this.x : (-(this.x + this.width)));
        final int n5 = n2 + (((n3 & 0x1) == 0x0) ? this.y : (-(this.y + this.height)));
        if (this.width > 0 && this.height > 0) {
            graphics.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, n3, n4, n5, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Builds one Image from array2 and shares it across every frame in array.
     */
    static void setImage(final SpriteFrame[] array, final int n, final byte[] array2, final DataInputStream dataInputStream) {
        final Image image = Assets.createImage(n, array2);
        for (int i = 0; i < array.length; ++i) {
            array[i].image = image;
        }
    }
    
    void setFields(final short[] array) {
        this.x = array[0];
        this.y = array[1];
        this.srcX = array[2];
        this.srcY = array[3];
        this.width = array[4];
        this.height = array[5];
        this.u = array[6];
        this.v = array[7];
        // advance keeps the low 15 bits of the ninth short, and flipFlag is non-zero only when
        // that short's top bit is set.
        this.advance = (short)(array[8] & 0x7FFF);
        this.pixelHeight = array[9];
        this.flipFlag = (byte)(array[8] >>> 15);
    }
    
    public SpriteFrame copy() {
        // Assets.prepareCopy runs before this frame is wrapped in a SpriteCopy.
        Assets.prepareCopy();
        return new SpriteCopy(this);
    }
    
    public boolean isEmpty() {
        return false;
    }
    
    public void setFlags(final int n) {
    }
    
    public static void copyAll(final SpriteFrame[] array) {
        // Replaces each entry with its copy in place, unless the array is empty or its first frame
        // reports isEmpty.
        if (array.length > 0 && !array[0].isEmpty()) {
            final int length = array.length;
            for (int i = 0; i < length; ++i) {
                array[i] = array[i].copy();
            }
        }
    }
    
    SpriteFrame() {
    }
}
