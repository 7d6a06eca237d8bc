/*
 * Loads resources from the application's own files by numeric id. loadFrames and loadAnimations
 * keep their results in one Hashtable keyed by the id alone, and releaseCache empties it so that
 * the next call reads the file again. Both read id.txt through tokens, which splits the text into
 * words and drops '#' comments. loadStrings reads its file again on each call and caches nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads resources by id: id.txt holds a frame set (ten numbers a frame, as SpriteFrame.setFields
 * takes them; its image is id.png), an animation set or a string table.
 * <p>
 * An animation set is a list of lines: "a n hold speed" starts animation n, "f index ms" adds a
 * frame to it (index -1 draws nothing) and "b x y w h" adds a box to that frame. '#' starts a
 * comment.
 */
public class Assets {
    /**
     * The backdrop of each of the five backgrounds: the colours of the upper and lower half of the
     * play screen.
     */
    public static final int[] backdropTop = { 0x102040, 0x301030, 0x103020, 0x302810, 0x202020 };
    /**
     * Paired by index with backdropTop.
     */
    public static final int[] backdropBottom = { 0x081830, 0x200820, 0x082010, 0x201808, 0x101010 };
    /**
     * Maps an Integer id to a SpriteFrame[] or an AnimationSet; an entry stays until releaseCache.
     */
    private static Hashtable cache = new Hashtable();

    public static SpriteFrame[] loadFrames(final int id) {
        final Integer key = new Integer(id);
        // When the text is missing, null is returned and nothing is cached, so a later call tries
        // the file again.
        if (Assets.cache.get(key) == null) {
            final byte[] text = Assets.read(id + ".txt");
            if (text == null) {
                return null;
            }
            final Vector numbers = Assets.tokens(text);
            // Integer division drops any numbers short of a whole frame: 25 numbers give 2 frames,
            // and the last 5 are ignored.
            final SpriteFrame[] frames = new SpriteFrame[numbers.size() / 10];
            final short[] fields = new short[10];
            for (int i = 0; i < frames.length; ++i) {
                for (int j = 0; j < 10; ++j) {
                    // The cast to short keeps only the low 16 bits of larger numbers.
                    fields[j] = (short)Integer.parseInt((String)numbers.elementAt(i * 10 + j));
                }
                frames[i] = new SpriteFrame();
                frames[i].setFields(fields);
            }
            // The image bytes are null when id.png is missing.
            SpriteFrame.setImage(frames, id, Assets.read(id + ".png"), null);
            Assets.cache.put(key, frames);
        }
        return (SpriteFrame[])Assets.cache.get(key);
    }

    public static AnimationSet loadAnimations(final int id) {
        final Integer key = new Integer(id);
        if (Assets.cache.get(key) == null) {
            final Vector tokens = Assets.tokens(Assets.read(id + ".txt"));
            final Vector animations = new Vector();
            final Vector hold = new Vector();
            final Vector speed = new Vector();
            Vector frames = null;
            Vector frame = null;
            for (int i = 0; i < tokens.size(); ) {
                final String kind = (String)tokens.elementAt(i++);
                // How many numbers follow the kind word: 3 after "a", 2 after "f" and 4 after any
                // other word, which is read as a box.
                final int count = kind.equals("a") ? 3 : (kind.equals("f") ? 2 : 4);
                final int[] values = new int[count];
                for (int j = 0; j < count; ++j) {
                    values[j] = Integer.parseInt((String)tokens.elementAt(i++));
                }
                if (kind.equals("a")) {
                    // Animations may come in any order: "a 3" seen first grows all three vectors
                    // to size 4, with slots 0 to 2 still null.
                    if (animations.size() <= values[0]) {
                        animations.setSize(values[0] + 1);
                        hold.setSize(values[0] + 1);
                        speed.setSize(values[0] + 1);
                    }
                    // A second "a" line with the same number replaces that animation's frames.
                    frames = new Vector();
                    animations.setElementAt(frames, values[0]);
                    hold.setElementAt(new Boolean(values[1] != 0), values[0]);
                    speed.setElementAt(new Integer(values[2]), values[0]);
                }
                else if (kind.equals("f")) {
                    // Each frame vector starts with its {index, ms} pair; its boxes follow.
                    frame = new Vector();
                    frames.addElement(frame);
                    frame.addElement(values);
                }
                else {
                    frame.addElement(values);
                }
            }
            final AnimationSet set = new AnimationSet();
            set.frames = new int[animations.size()][][];
            set.hold = new boolean[animations.size()];
            set.speed = new int[animations.size()];
            for (int a = 0; a < animations.size(); ++a) {
                frames = (Vector)animations.elementAt(a);
                set.frames[a] = new int[frames.size()][];
                set.hold[a] = ((Boolean)hold.elementAt(a)).booleanValue();
                set.speed[a] = ((Integer)speed.elementAt(a)).intValue();
                for (int f = 0; f < frames.size(); ++f) {
                    frame = (Vector)frames.elementAt(f);
                    // Two numbers for the pair and four per box: a frame with 2 boxes gives 10.
                    final int[] data = new int[2 + 4 * (frame.size() - 1)];
                    for (int v = 0; v < frame.size(); ++v) {
                        final int[] values = (int[])frame.elementAt(v);
                        // Element v = 0 goes to offset 0 and box v to offset 4v - 2, so box 1
                        // lands at 2 and box 2 at 6.
                        System.arraycopy(values, 0, data, (v == 0) ? 0 : (4 * v - 2), values.length);
                    }
                    set.frames[a][f] = data;
                }
            }
            Assets.cache.put(key, set);
        }
        return (AnimationSet)Assets.cache.get(key);
    }

    /** A string table: each line is a string id, a space and the string. */
    public static StringTable loadStrings(final int id) {
        final StringTable strings = new StringTable();
        final String text = Assets.utf8(Assets.read(id + ".txt"));
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming removes a trailing '\r' and the spaces around the line.
            final String line = text.substring(start, end).trim();
            final int space = line.indexOf(' ');
            // Empty lines, lines without a space and lines that start with one are skipped.
            if (space > 0) {
                // An id that is not a number throws NumberFormatException.
                strings.put(Integer.parseInt(line.substring(0, space)), line.substring(space + 1));
            }
            start = end + 1;
        }
        return strings;
    }

    public static Image createImage(final int id, final byte[] data) {
        return (data == null) ? null : Image.createImage(data, 0, data.length);
    }

    public static void releaseCache() {
        Assets.cache.clear();
    }

    /** A copy shares its frame's image and only copies the numbers, so there is nothing to load. */
    public static void prepareCopy() {
    }

    static byte[] read(final String name) {
        final InputStream in = Assets.class.getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int n;
            // Reads until the stream reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        }
        catch (final IOException e) {
            return null;
        }
    }

    private static String utf8(final byte[] data) {
        try {
            return new String(data, "UTF-8");
        }
        catch (final IOException e) {
            // UnsupportedEncodingException is an IOException, so without UTF-8 the platform's
            // default encoding decodes the text.
            return new String(data);
        }
    }

    /** The words of a text, with '#' comments left out. */
    private static Vector tokens(final byte[] data) {
        final String text = Assets.utf8(data);
        final Vector tokens = new Vector();
        int start = -1;
        boolean comment = false;
        // Runs one step past the end on a made-up '\n', so the last word is stored and any open
        // comment ends.
        for (int i = 0; i <= text.length(); ++i) {
            final char c = (i < text.length()) ? text.charAt(i) : '\n';
            if (c == '\n') {
                comment = false;
            }
            else if (c == '#') {
                comment = true;
            }
            // Spaces, tabs and line breaks end a word; '#' never starts one, because comment is
            // already set by then.
            final boolean word = !comment && c > ' ';
            if (word && start < 0) {
                start = i;
            }
            else if (!word && start >= 0) {
                tokens.addElement(text.substring(start, i));
                start = -1;
            }
        }
        return tokens;
    }
}
