/* Stand-in for Media3's crop effect: edges in normalised -1..1 space; nothing drawn. */
package unnamed;

public final class CropEffect {
    public final float left;
    public final float right;
    public final float bottom;
    public final float top;

    public CropEffect(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
}
