/* Stand-in for Media3's clipping properties, the clipping a media item holds. */
package unnamed;

public final class ClippingProperties extends ClippingConfig {
    public ClippingProperties(ClippingBuilder builder) {
        super(builder);
    }
}
