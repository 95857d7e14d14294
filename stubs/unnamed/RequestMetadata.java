/* Stand-in for Media3's request metadata; the app only uses the empty one. */
package unnamed;

public final class RequestMetadata {
    public static final RequestMetadata EMPTY = new RequestMetadata();
}
