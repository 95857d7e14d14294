/* Stand-in for Media3's asset loader factory. */
package unnamed;

import android.os.Looper;

public interface SourceLoaderFactory {
    SourceLoader newPipeline(EditedMediaItem item, Looper looper, LoaderListener listener, CompositionOptions options);
}
