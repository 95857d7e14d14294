/* Stand-in for Media3's composition: sequences played together, with effects on the whole. */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class Composition {
    public final ImmutableList<EditedMediaItemSequence> sequences;
    public final ImmutableSet options;
    public final Effects effects;

    public Composition(CompositionBuilder builder) {
        this.sequences = builder.sequences;
        this.options = builder.options;
        this.effects = builder.effects;
    }
}
