/* Stand-in for Media3's edited media item: a media item with its effects and removed tracks. */
package unnamed;

public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final boolean removeAudio;
    public final boolean removeVideo;
    public final Effects effects;

    public EditedMediaItem(EditedMediaItemBuilder builder) {
        this.mediaItem = builder.mediaItem;
        this.removeAudio = builder.removeAudio;
        this.removeVideo = builder.removeVideo;
        this.effects = builder.effects;
    }
}
