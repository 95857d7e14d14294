/* Stand-in for Media3's composition builder. */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class CompositionBuilder {
    public ImmutableList<EditedMediaItemSequence> sequences = ImmutableList.of();
    public ImmutableSet options = ImmutableSet.of();
    public Effects effects = Effects.EMPTY;

    /**
     * Builds with no sequences; Media3 requires one.
     */
    public Composition build() {
        return new Composition(this);
    }
}
