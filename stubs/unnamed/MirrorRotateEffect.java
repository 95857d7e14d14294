/* Stand-in for Media3's scale-and-rotate effect: horizontal scale (-1 mirrors) and angle; nothing drawn. */
package unnamed;

public final class MirrorRotateEffect {
    public final float scaleX;
    public final float rotationDegrees;

    public MirrorRotateEffect(float scaleX, float rotationDegrees) {
        this.scaleX = scaleX;
        this.rotationDegrees = rotationDegrees;
    }
}
