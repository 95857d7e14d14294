/* Stand-in for Media3's live configuration builder; the app sets nothing on it. */
package unnamed;

public final class LiveConfigBuilder {
}
