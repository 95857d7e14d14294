/* Stand-in for Media3's clipping builder: start and end in microseconds (end unset = end of source). */
package unnamed;

public final class ClippingBuilder {
    public long startPositionUs;
    public long endPositionUs = Long.MIN_VALUE;
}
