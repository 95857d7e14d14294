/* Stand-in for Media3's live configuration; a local file needs none of its settings. */
package unnamed;

public final class LiveConfig {
    public LiveConfig(LiveConfigBuilder builder) {
    }
}
