/* Stand-in for the emoji library's span over one emoji. */
package unnamed;

public class GlyphSpan {
}
