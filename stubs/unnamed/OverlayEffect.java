/* Stand-in for Media3's overlay effect: holds the overlays in drawing order; nothing drawn. */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class OverlayEffect {
    public final ImmutableList overlays;

    public OverlayEffect(ImmutableList overlays) {
        this.overlays = overlays;
    }
}
