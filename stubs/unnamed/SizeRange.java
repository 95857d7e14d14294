/* Stand-in for a size constraint: minimum and maximum width and height. */
package unnamed;

public final class SizeRange {
    public final int minWidth;
    public final int maxWidth;
    public final int minHeight;
    public final int maxHeight;

    public SizeRange(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }
}
