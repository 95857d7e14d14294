/* Stand-in for Media3's effects: the audio processors and video effects applied to an item. */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class Effects {
    public static final Effects EMPTY = new Effects(Collections.emptyList(), Collections.emptyList());

    public final List audioProcessors;
    public final List videoEffects;

    public Effects(List audioProcessors, List videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
