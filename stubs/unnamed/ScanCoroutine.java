/* Stand-in for the scanner plugin's delivery coroutine: hands the barcodes to the callback (no image size here), then ends the scan. */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class ScanCoroutine implements Function2 {
    private final Ref.ObjectRef completion;
    private final ScanSession session;
    private final BarcodeProcessor processor;
    private final List barcodes;
    private final AtomicBoolean busy;

    public ScanCoroutine(Ref.ObjectRef completion, ScanSession session, BarcodeProcessor processor, List barcodes,
            AtomicBoolean busy, Continuation continuation) {
        this.completion = completion;
        this.session = session;
        this.processor = processor;
        this.barcodes = barcodes;
        this.busy = busy;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        try {
            processor.callback.deliver(barcodes, null, 0, 0);
        } finally {
            BarcodeProcessor.finish(busy, completion, session);
        }
        return Unit.INSTANCE;
    }
}
