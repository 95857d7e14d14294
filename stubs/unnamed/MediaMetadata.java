/* Stand-in for Media3's media metadata; the app only uses the empty one. */
package unnamed;

public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new MediaMetadata();
}
