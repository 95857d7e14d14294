/* Stand-in for the image library's grouped map entry: a key, its values and its links in a circular list (a new entry links to itself). */
package unnamed;

import java.util.ArrayList;

public final class LinkedEntry {
    public final PoolKey key;
    /** Created on first put; null counts as empty. */
    public ArrayList<Object> values;
    public LinkedEntry prev = this;
    public LinkedEntry next = this;

    public LinkedEntry(PoolKey key) {
        this.key = key;
    }
}
