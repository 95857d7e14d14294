/* Stand-in for Media3's fixed overlay settings: opacity, scale and the two anchors. */
package unnamed;

import kotlin.Pair;

/**
 * This stub takes any alpha scale. Media3's builder rejects a value outside 0 to 1.
 */
public final class StaticOverlayConfig implements OverlayConfig {
    public final float alphaScale;
    public final Pair<Float, Float> scale;
    public final Pair<Float, Float> overlayAnchor;
    public final Pair<Float, Float> frameAnchor;

    public StaticOverlayConfig(float alphaScale, Pair<Float, Float> scale, Pair<Float, Float> overlayAnchor,
            Pair<Float, Float> frameAnchor) {
        this.alphaScale = alphaScale;
        this.scale = scale;
        this.overlayAnchor = overlayAnchor;
        this.frameAnchor = frameAnchor;
    }
}
