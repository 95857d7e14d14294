/* Stand-in for the encoder library's object encoder. */
package unnamed;

public interface PayloadEncoder {
    void encode(Object value, Object context);
}
