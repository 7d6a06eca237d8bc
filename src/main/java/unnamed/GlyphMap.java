package unnamed;

import java.util.Hashtable;

/**
 * Glyphs by character, looked up before TextRenderer searches its glyph set.
 */
public class GlyphMap {
    private final Hashtable glyphs = new Hashtable();

    public Object lookup(final char c) {
        // Keys are Character objects; null when c has no glyph here.
        return this.glyphs.get(new Character(c));
    }
}
