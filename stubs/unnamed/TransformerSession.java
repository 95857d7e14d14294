/*
 * Stand-in for Media3's export session: checks each item's local file can be read, then copies the
 * first video item's file to the output, keeping a percentage and stopping when cancelled.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TransformerSession implements Runnable {
    public final Composition composition;
    public final String outputPath;
    private final Transformer owner;
    public volatile int progress;
    private volatile boolean cancelled;

    public TransformerSession(Transformer owner, Composition composition, String outputPath) {
        this.owner = owner;
        this.composition = composition;
        this.outputPath = outputPath;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        long written = 0;
        ExportException error = null;
        try {
            File source = null;
            for (EditedMediaItemSequence sequence : composition.sequences) {
                for (EditedMediaItem item : sequence.editedMediaItems) {
                    // Only a file URI, or one with no scheme, gives a file here, so content or
                    // http items fail the export, unlike Media3, whose asset loader can read them.
                    File file = fileOf(item.mediaItem);
                    if (file == null || !file.canRead()) {
                        throw new ExportException("Cannot read " + (file != null ? file : "the media item"), null);
                    }
                    if (source == null && !item.removeVideo) source = file;
                }
            }
            // A composition where every item removes its video fails here, unlike Media3, which
            // can export the audio alone.
            if (source == null) throw new ExportException("The composition has no video.", null);
            long total = Math.max(1, source.length());
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(outputPath)) {
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    written += n;
                    progress = (int) Math.min(99, written * 100 / total);
                }
            }
            if (!cancelled) progress = 100;
        } catch (ExportException e) {
            error = e;
        } catch (IOException e) {
            error = new ExportException(e.getMessage(), e);
        }
        owner.finish(this, written, error);
    }

    /** The file a media item's local configuration points at, or null when it is not a file. */
    private static File fileOf(MediaItem item) {
        LocalConfig local = item.localConfiguration;
        Uri uri = local != null ? local.uri : null;
        if (uri == null || uri.getPath() == null) return null;
        String scheme = uri.getScheme();
        return scheme == null || scheme.equals("file") ? new File(uri.getPath()) : null;
    }
}
