/* Stand-in for the emoji library's configuration. */
package unnamed;

public class GlyphConfig {
}
