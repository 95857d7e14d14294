/* Stand-in for Media3's clipping configuration: the start and end taken from a builder. */
package unnamed;

public class ClippingConfig {
    public final long startPositionUs;
    public final long endPositionUs;

    public ClippingConfig(ClippingBuilder builder) {
        this.startPositionUs = builder.startPositionUs;
        this.endPositionUs = builder.endPositionUs;
    }

    /** A new builder holding this configuration's values. */
    public ClippingBuilder build() {
        ClippingBuilder b = new ClippingBuilder();
        b.startPositionUs = startPositionUs;
        b.endPositionUs = endPositionUs;
        return b;
    }
}
