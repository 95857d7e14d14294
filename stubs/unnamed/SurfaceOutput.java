/* Stand-in for CameraX's surface output: the effect targets it serves. */
package unnamed;

public final class SurfaceOutput {
    public final int targets;

    public SurfaceOutput(int targets) {
        this.targets = targets;
    }
}
