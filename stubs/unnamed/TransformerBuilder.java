/* Stand-in for Media3's transformer builder: the settings a transformer is made from. */
package unnamed;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransformerBuilder {
    public final Context context;
    public TransformationRequest request;
    public List videoEffects = Collections.emptyList();
    public boolean removeAudio;
    public long maxDelayMs;
    public int encoderMode;
    public final List<TransformerListener> listeners = new ArrayList<>();
    public Object job;
    public Object assetLoaderFactory;
    public Object encoderFactory;
    public MuxerFactoryWrapper muxerFactory = new MuxerFactoryWrapper();
    /** The looper the listeners are called on: the builder's own, else the main looper. */
    public Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    public Object clock;
    public Object debugViewProvider;
    public Object decoderFactory;

    public TransformerBuilder(Context context) {
        this.context = context;
    }
}
