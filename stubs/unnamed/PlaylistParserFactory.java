/* Stand-in for Media3's playlist parser factory. */
package unnamed;

public interface PlaylistParserFactory {
    StreamParser withDefaultDecoder();

    StreamParser createChild(MainPlaylist mainPlaylist, MediaPlaylistData previousPlaylist);
}
