/* Stand-in for Media3's edited media item builder. */
package unnamed;

public final class EditedMediaItemBuilder {
    public final MediaItem mediaItem;
    public boolean removeAudio;
    public boolean removeVideo;
    public Effects effects = Effects.EMPTY;

    public EditedMediaItemBuilder(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
