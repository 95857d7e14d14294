/* Stand-in for the encoder library's integer encoding. */
package unnamed;

public enum DefaultPolicy {
    DEFAULT
}
