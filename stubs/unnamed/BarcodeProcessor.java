/* Stand-in for the barcode scanner plugin's processor: the settings and callbacks a scan result passes through. */
package unnamed;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public class BarcodeProcessor {
    public DuplicatePolicy duplicatePolicy;
    /** Raw values of the last non-empty result, for dropping repeats. */
    public List lastValues;
    /** Raw values to report; null reports every barcode. */
    public List filter;
    public RotationHolder rotationHolder;
    /** Deliver on the main dispatcher instead of the scanning thread. */
    public boolean async;
    public Listener callback;
    public Function1 errorCallback;

    /** Receives one image's barcodes (as maps) and the image's upright size. */
    public interface Listener {
        void deliver(List barcodes, byte[] image, int width, int height);
    }

    /** Ends one image's scan: closes the session, clears busy and runs the completion held in the ref, if any. */
    public static void finish(AtomicBoolean busy, Ref.ObjectRef completion, ScanSession session) {
        session.close();
        busy.set(false);
        if (completion.element instanceof Runnable) {
            ((Runnable) completion.element).run();
        }
    }

    public static boolean matches(List filter, Barcode barcode, ScanSession session) {
        return filter.contains(barcode.getRawValue());
    }
}
