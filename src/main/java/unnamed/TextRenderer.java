/*
 * Measures and draws text, either with a bitmap font held as a SpriteFrame array or, when none is
 * set, with the medium system font. Glyphs are sorted by the character code stored in u, and
 * findGlyph tries the GlyphMap first and then a binary search. Some entries also serve as font
 * metrics through pixelHeight: 0 is the line height, 1 the baseline, 2 the advance for a missing
 * character and 6 the fixed-width spacing. String calls copy characters into one static buffer and
 * then go through measureChars or drawChars, so each call overwrites what the previous one left
 * there.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    /**
     * Grown by ensureBuffer but never shrunk; being static, it is shared by every TextRenderer.
     */
    private static char[] charBuffer;
    private Font font;
    private int unusedFlag;
    private boolean useColor;
    private int color;
    private SpriteFrame[] glyphs;
    private GlyphMap glyphMap;
    
    public TextRenderer() {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.unusedFlag = 1;
    }
    
    public boolean hasGlyphs() {
        return this.glyphs != null;
    }
    
    public SpriteFrame[] getGlyphs() {
        return this.glyphs;
    }
    
    /**
     * A pixelHeight of 255 on glyph 3 marks packed data that has not been decoded yet. It is reset
     * to 0 first, so a later call with the same array skips decoding.
     */
    public void setGlyphs(final SpriteFrame[] glyphs) {
        this.glyphs = glyphs;
        if (this.glyphs == null || glyphs[3].pixelHeight != 255) {
            return;
        }
        glyphs[3].pixelHeight = 0;
        int code = 0;
        for (int i = 0; i < glyphs.length; ++i) {
            final SpriteFrame glyph = glyphs[i];
            // Each glyph's old x (high byte) and y (low byte) form a delta added to a running
            // code; u then receives the code while x and y take u and v. For example, deltas 65
            // and then 1 give codes 65 and 66.
            code += (glyph.x << 8) + (glyph.y & 0xFF);
            glyph.x = glyph.u;
            glyph.y = glyph.v;
            glyph.u = (short)code;
        }
    }
    
    /**
     * Requires glyphs sorted ascending by u; returns null when the character has no glyph.
     */
    public SpriteFrame findGlyph(final char c) {
        SpriteFrame frame = null;
        if (this.glyphs != null) {
            if (this.glyphMap != null) {
                frame = (SpriteFrame)this.glyphMap.lookup(c);
            }
            if (frame == null) {
                int i = 0;
                int j = this.glyphs.length - 1;
                while (i <= j) {
                    int n = i + j >> 1;
                    // Casting u to char reads the stored short as an unsigned code from 0 to
                    // 65535.
                    final char c3 = (char)this.glyphs[n].u;
                    if (c3 < c) {
                        i = n + 1;
                    }
                    else {
                        if (c3 <= c) {
                            return this.glyphs[n];
                        }
                        j = n - 1;
                    }
                }
            }
        }
        return frame;
    }
    
    public int getBaselinePosition() {
        int n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[1].pixelHeight;
        }
        else if (this.font != null) {
            n = this.font.getBaselinePosition();
        }
        return n;
    }
    
    /**
     * When true, drawChars centres or right-aligns by the summed advance instead of by
     * measureAligned.
     */
    public boolean isFixedWidth() {
        return this.getSpacing() != 0;
    }
    
    private int getSpacing() {
        int n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[6].pixelHeight;
        }
        return n;
    }
    
    public int getHeight() {
        int n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[0].pixelHeight;
        }
        else if (this.font != null) {
            n = this.font.getHeight();
        }
        return n;
    }
    
    public int charWidth(final char c) {
        // Goes through the shared buffer, so it overwrites characters left there by an earlier
        // call.
        this.ensureBuffer(1);
        TextRenderer.charBuffer[0] = c;
        return this.measureChars(TextRenderer.charBuffer, 0, 1);
    }
    
    public int stringWidth(final String s) {
        return this.measureString(s, 0, s.length());
    }
    
    public int measureString(final String s, final int n, final int n2) {
        this.copyToBuffer(s, n, n2);
        return this.measureChars(TextRenderer.charBuffer, 0, n2);
    }
    
    /**
     * Sums advances, using glyph 2's pixelHeight for characters without a glyph. With no glyphs it
     * asks the system font and returns 0 for an empty range.
     */
    public int measureChars(final char[] array, int n, final int n2) {
        int n3 = 0;
        if (this.glyphs != null) {
            for (int i = n + n2; n < i; ++n) {
                final SpriteFrame sprite = this.findGlyph(array[n]);
                n3 += ((sprite != null) ? sprite.advance : this.glyphs[2].pixelHeight);
            }
        }
        else if (n2 != 0 && this.font != null) {
            n3 = this.font.charsWidth(array, n, n2);
        }
        return n3;
    }
    
    /**
     * x offset of the glyph at index n; 0 without glyphs, when n is out of range, or when the
     * character has no glyph.
     */
    private int leftEdge(final char[] array, final int n) {
        int x = 0;
        if (this.glyphs != null && n < array.length) {
            final SpriteFrame sprite = this.findGlyph(array[n]);
            if (sprite != null) {
                x = sprite.x;
            }
        }
        return x;
    }
    
    /**
     * Returns the right edge of the last found glyph (pen position plus x plus width) rather than
     * the total advance. A negative n3, the first glyph's left offset, widens it by that overhang.
     * Advances 8 and 8 with a last glyph of x 1 and width 6 give 8 + 7 = 15.
     */
    private int measureAligned(final char[] array, int n, final int n2, final int n3) {
        if (this.glyphs != null) {
            int n4 = 0;
            int right = 0;
            for (int i = n + n2; n < i; ++n) {
                final SpriteFrame sprite = this.findGlyph(array[n]);
                if (sprite != null) {
                    right = n4 + (sprite.x + sprite.width);
                    n4 += sprite.advance;
                }
                else {
                    n4 += this.glyphs[2].pixelHeight;
                }
            }
            if (n3 < 0) {
                right -= n3;
            }
            return right;
        }
        return this.measureChars(array, n, n2);
    }
    
    /**
     * n is the start index and n2 the number of characters taken from s.
     */
    public void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3, int n4, final int n5) {
        this.copyToBuffer(s, n, n2);
        this.drawChars(graphics, TextRenderer.charBuffer, 0, n2, n3, n4, n5);
    }
    
    public void drawString(final Graphics graphics, final String s, int n, int n2, final int n3) {
        final int length = s.length();
        this.copyToBuffer(s, 0, length);
        this.drawChars(graphics, TextRenderer.charBuffer, 0, length, n, n2, n3);
    }
    
    public void drawChars(final Graphics graphics, final char[] array, int n, final int n2, int n3, int n4, final int n5) {
        // BASELINE shifts up by the baseline and BOTTOM by the full height, so y becomes the top
        // edge.
        if ((n5 & Graphics.BASELINE) != 0x0) {
            n4 -= this.getBaselinePosition();
        }
        else if ((n5 & Graphics.BOTTOM) != 0x0) {
            n4 -= this.getHeight();
        }
        if ((n5 & (Graphics.HCENTER | Graphics.RIGHT)) != 0x0) {
            // The first glyph's x offset is passed along so that measureAligned can add a negative
            // left overhang to the width.
            final int left = this.leftEdge(array, n);
            // HCENTER (1) shifts by half the width (>> 1) and RIGHT by the whole width.
            n3 -= ((this.isFixedWidth() ? this.measureChars(array, n, n2) : this.measureAligned(array, n, n2, left)) >> (n5 & Graphics.HCENTER));
        }
        if (this.glyphs != null) {
            for (int i = n + n2; n < i; ++n) {
                final SpriteFrame sprite = this.findGlyph(array[n]);
                if (sprite != null) {
                    // Each glyph is drawn untransformed at the pen position, and the pen then
                    // moves by its advance.
                    sprite.draw(graphics, n3, n4, 0);
                    n3 += sprite.advance;
                }
                else {
                    n3 += this.glyphs[2].pixelHeight;
                }
            }
        }
        else if (n2 != 0 && this.font != null) {
            if (graphics.getFont() != this.font) {
                graphics.setFont(this.font);
            }
            int color = 0;
            // The caller's colour is saved and put back after drawing, so useColor affects only
            // this text.
            if (this.useColor) {
                color = (graphics.getColor() & 0xFFFFFF);
                if (color != this.color) {
                    graphics.setColor(this.color);
                }
            }
            // TOP | LEFT, since y was already moved to the top edge.
            graphics.drawChars(array, n, n2, n3, n4, Graphics.TOP | Graphics.LEFT);
            if (this.useColor && color != this.color) {
                graphics.setColor(color);
            }
        }
    }
    
    private void ensureBuffer(final int n) {
        if (TextRenderer.charBuffer == null || TextRenderer.charBuffer.length < n) {
            TextRenderer.charBuffer = new char[n];
        }
    }
    
    /**
     * Copies n2 characters starting at index n; getChars throws if that range lies outside s.
     */
    private void copyToBuffer(final String s, final int n, final int n2) {
        this.ensureBuffer(n2);
        s.getChars(n, n + n2, TextRenderer.charBuffer, 0);
    }
}
