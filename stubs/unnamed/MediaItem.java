/* Stand-in for Media3's media item: an id, its clipping, local source, live and metadata settings. */
package unnamed;

public final class MediaItem {
    public final String mediaId;
    public final ClippingProperties clipping;
    public final LocalConfig localConfiguration;
    public final LiveConfig liveConfiguration;
    public final MediaMetadata mediaMetadata;
    public final RequestMetadata requestMetadata;

    /**
     * Public in this stub; Media3 builds a MediaItem through its Builder.
     */
    public MediaItem(String mediaId, ClippingProperties clipping, LocalConfig localConfiguration,
            LiveConfig liveConfiguration, MediaMetadata mediaMetadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
