/* Stand-in for Media3's overlay settings: the defaults (unit scale, centred anchors as x, y in -1..1). */
package unnamed;

import kotlin.Pair;

public interface OverlayConfig {
    Pair<Float, Float> DEFAULT_SCALE = new Pair<>(1f, 1f);
    Pair<Float, Float> DEFAULT_OVERLAY_ANCHOR = new Pair<>(0f, 0f);
    Pair<Float, Float> DEFAULT_FRAME_ANCHOR = new Pair<>(0f, 0f);
}
