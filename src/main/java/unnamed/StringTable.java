/*
 * Maps int ids to text under boxed Integer keys. get returns an empty string, never null, for an
 * id that was never put.
 */
package unnamed;

import java.util.Hashtable;

/**
 * One language's string table, by string id.
 */
public class StringTable {
    private final Hashtable strings = new Hashtable();

    void put(final int id, final String text) {
        this.strings.put(new Integer(id), text);
    }

    public String get(final int id) {
        final String text = (String)this.strings.get(new Integer(id));
        return (text == null) ? "" : text;
    }
}
