/* Stand-in for a flat-buffer table: a position in a buffer and its vtable lookup. */
package unnamed;

import java.nio.ByteBuffer;

public class FlatTable {
    public final ByteBuffer buffer;
    public final int position;

    public FlatTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** Where the field in vtable slot vtableOffset starts, relative to position; 0 when the table lacks it. */
    public int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
