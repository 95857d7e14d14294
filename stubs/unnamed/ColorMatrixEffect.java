/* Stand-in for Media3's colour matrix effect: holds the column-major 4x4 matrix; nothing drawn. */
package unnamed;

public final class ColorMatrixEffect {
    public final float[] matrix;

    public ColorMatrixEffect(float[] matrix) {
        this.matrix = matrix;
    }
}
