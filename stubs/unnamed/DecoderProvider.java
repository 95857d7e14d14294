/* Stand-in for Media3's decoder factory. */
package unnamed;

public interface DecoderProvider {
}
