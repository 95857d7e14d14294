/* Stand-in for Media3's track type constants. */
package unnamed;

import com.google.common.collect.ImmutableSet;

public final class TrackKinds {
    /** Audio (1) and video (2). */
    public static final ImmutableSet<Integer> AUDIO_VIDEO = ImmutableSet.of(1, 2);

    private TrackKinds() {
    }
}
