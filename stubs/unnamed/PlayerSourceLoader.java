/* Stand-in for Media3's player-based asset loader (plain: it keeps what it was built with). */
package unnamed;

import android.content.Context;

public final class PlayerSourceLoader implements SourceLoader {
    public final Context context;
    public final EditedMediaItem item;
    public final LoaderListener listener;
    public final DecoderProvider decoderProvider;
    public final int hdrMode;

    public PlayerSourceLoader(Context context, EditedMediaItem item, LoaderListener listener, DecoderProvider decoderProvider, int hdrMode) {
        this.context = context;
        this.item = item;
        this.listener = listener;
        this.decoderProvider = decoderProvider;
        this.hdrMode = hdrMode;
    }
}
