/* Stand-in for Media3's media playlist. */
package unnamed;

public class MediaPlaylistData {
}
