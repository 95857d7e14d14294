/* Stand-in for the encoder library's encoding context. */
package unnamed;

public interface EncodingContext {
}
