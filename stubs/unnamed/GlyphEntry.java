/* Stand-in for the emoji library's metadata entry: its table and the cached glyph check. */
package unnamed;

public class GlyphEntry {
    public final FlatTable table;
    /** 0 unchecked, 1 no glyph, 2 has glyph. */
    public int glyphState;

    public GlyphEntry(FlatTable table) {
        this.table = table;
    }

    public FlatTable getTable() {
        return table;
    }
}
