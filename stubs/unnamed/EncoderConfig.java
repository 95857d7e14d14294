/* Stand-in for the encoder library's field settings: a tag and an integer encoding. */
package unnamed;

public final class EncoderConfig {
    public final int tag;
    public final DefaultPolicy policy;

    public EncoderConfig(int tag, DefaultPolicy policy) {
        this.tag = tag;
        this.policy = policy;
    }
}
