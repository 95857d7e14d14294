/* Stand-in for Media3's progress holder: a percentage that getProgress fills in. */
package unnamed;

public final class ProgressHolder {
    public int progress;

    /** The second value is not kept. */
    public ProgressHolder(int progress, int unused) {
        this.progress = progress;
    }
}
