/*
 * Stand-in for Media3's transformer (no transcoder here). start runs a session on a worker thread
 * that checks every item's file can be read and writes the output as a copy of the first video
 * item's file, no effects drawn; the listeners hear the outcome on the application looper, and a
 * cancelled session, as Media3's, reports nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Transformer {
    public final Context context;
    public final TransformationRequest request;
    public final List<TransformerListener> listeners;
    public final MuxerFactoryWrapper muxerFactory;
    public final Looper applicationLooper;
    public final ProgressState progressState = new ProgressState();
    /** The running export, or null. */
    public TransformerSession session;
    private final Handler handler;

    public Transformer(Context context, TransformationRequest request, List videoEffects, boolean removeAudio,
            long maxDelayMs, int encoderMode, List<TransformerListener> listeners, Object job,
            Object assetLoaderFactory, Object encoderFactory, MuxerFactoryWrapper muxerFactory, Looper looper,
            Object clock, Object debugViewProvider, Object decoderFactory) {
        this.context = context;
        this.request = request;
        this.listeners = new ArrayList<>(listeners);
        this.muxerFactory = muxerFactory;
        this.applicationLooper = looper;
        this.handler = new Handler(looper);
    }

    public void start(Composition composition, String outputPath) {
        if (Looper.myLooper() != applicationLooper) ThreadCheck.report("Transformer is accessed on the wrong thread.");
        Checks.checkState(session == null, "There is already an export in progress.");
        TransformerSession s = new TransformerSession(this, composition, outputPath);
        session = s;
        new Thread(s, "transformer").start();
    }

    /** 2 with the percentage in holder while a session runs, else 0 (not started). */
    public int getProgress(ProgressHolder holder) {
        TransformerSession s = session;
        if (s == null) return 0;
        holder.progress = s.progress;
        return 2;
    }

    /** This stand-in always keeps the last progress of a stopped session in progressState. */
    public boolean isTrackingProgress() {
        return true;
    }

    public void resetState() {
        session = null;
    }

    /** Called from the session's thread; reports on the application looper. */
    void finish(TransformerSession s, long bytes, ExportException error) {
        handler.post(() -> {
            if (s.isCancelled()) return;
            if (session == s) session = null;
            if (error != null) new File(s.outputPath).delete();
            ExportResult result = new ExportResult(error == null ? bytes : 0);
            for (TransformerListener l : listeners) {
                if (error == null) {
                    l.onCompleted(s.composition, result);
                } else {
                    l.onError(s.composition, result, error);
                }
            }
        });
    }

    /** The last progress kept from a stopped session. */
    public static final class ProgressState {
        public volatile int progress = -1;

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }
}
