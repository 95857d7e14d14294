/* Stand-in for Media3's composition settings. */
package unnamed;

public final class CompositionOptions {
    public final int hdrMode;

    public CompositionOptions(int hdrMode) {
        this.hdrMode = hdrMode;
    }
}
