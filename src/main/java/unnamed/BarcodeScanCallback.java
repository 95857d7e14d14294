/*
 * Acts as a one-argument callback whose behaviour depends on caseIndex, and casts the five
 * captured objects differently in each case. In case 0 the argument is a scan request. It either
 * reports a null success at once or hands everything to BarcodeScanner.scan in decrypt mode. In
 * any other case the argument is a list of detected barcodes, which is deduplicated, filtered,
 * mapped and then delivered, either directly or from a coroutine on the main dispatcher. Every
 * path through that branch calls BarcodeProcessor.finish here, except the coroutine launch, which
 * passes busy, completion and session on to ScanCoroutine.
 */
package unnamed;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class BarcodeScanCallback implements Function1 {
   /**
    * Chooses the branch in invoke: 0 selects the request branch, and any other value selects the
    * barcode-list branch.
    */
   public final int caseIndex;
   /**
    * The captured objects are untyped and are cast in invoke, so callers must pass them in the
    * order the chosen case expects.
    */
   public final Object capturedA;
   public final Object capturedB;
   public final Object capturedC;
   public final Object capturedD;
   public final Object capturedE;

   public BarcodeScanCallback(Object capturedA, Object capturedB, Object capturedC, Object capturedD, Object capturedE, int caseIndex) {
      this.caseIndex = caseIndex;
      this.capturedA = capturedA;
      this.capturedB = capturedB;
      this.capturedC = capturedC;
      this.capturedD = capturedD;
      this.capturedE = capturedE;
   }

   // Case 0 handles a decryption request; any other case handles a list of scanned barcodes.
   @Override
   public final Object invoke(Object argument) {
      Unit result = Unit.INSTANCE;
      switch(this.caseIndex) {
      case 0: {
         MethodResult callback = (MethodResult)capturedA;
         BarcodeScanner scanner = (BarcodeScanner)capturedB;
         BarcodeResultHandler firstHandler = (BarcodeResultHandler)capturedC;
         BarcodeResultHandler secondHandler = (BarcodeResultHandler)capturedD;
         ScanOptions options = (ScanOptions)capturedE;
         ScanRequest request = (ScanRequest)argument;
         RequestState state = request.state;
         // A null success is sent only when the state flag is set, its value is null and the
         // request file does not exist; any other combination goes on to a scan.
         if (state.flag && state.value == null && !request.file.exists()) {
            callback.success(null);
         } else {
            // ScanResultCallback receives the scanner, the first handler and the MethodResult, so
            // the scan outcome is reported on the same callback.
            BarcodeScanner.scan(request, scanner, secondHandler, options, firstHandler, DecryptMode.Decrypt, new ScanResultCallback(scanner, firstHandler, callback));
         }

         return result;
      }
      default: {
         BarcodeProcessor processor = (BarcodeProcessor)capturedA;
         ScanSession session = (ScanSession)capturedB;
         InputImage image = (InputImage)capturedC;
         AtomicBoolean busy = (AtomicBoolean)capturedD;
         Ref.ObjectRef completion = (Ref.ObjectRef)capturedE;
         List barcodes = (List)argument;

         try {
            // Under NO_DUPLICATES, a frame whose non-null raw values equal the previous list in
            // the same order is dropped: [A, B] after [A, B] finishes at once, but [B, A] passes.
            if (processor.duplicatePolicy == DuplicatePolicy.NO_DUPLICATES) {
               ArrayList rawValues = new ArrayList();
               Iterator iterator = barcodes.iterator();

               while(iterator.hasNext()) {
                  String rawValue = ((Barcode)iterator.next()).getRawValue();
                  if (rawValue != null) {
                     rawValues.add(rawValue);
                  }
               }

               List values = CollectionsKt.toList(rawValues);
               if (values.equals(processor.lastValues)) {
                  BarcodeProcessor.finish(busy, completion, session);
                  return result;
               }

               // An empty frame does not replace lastValues, so the sequence [A], then [], then
               // [A] still drops the third frame.
               if (!values.isEmpty()) {
                  processor.lastValues = values;
               }
            }

            ArrayList mapped = new ArrayList();
            for (Barcode barcode : (List<Barcode>) barcodes) {
               List filter = processor.filter;
               // With no filter every barcode is mapped; with a filter, only barcodes that
               // BarcodeProcessor.matches accepts for this session are mapped.
               if (filter == null) {
                  mapped.add(BarcodeMapper.map(barcode));
                  continue;
               }

               if (BarcodeProcessor.matches(filter, barcode, session)) {
                  mapped.add(BarcodeMapper.map(barcode));
               }
            }

            // With nothing to deliver, the session is released immediately.
            if (mapped.isEmpty()) {
               BarcodeProcessor.finish(busy, completion, session);
            } else {
               RotationHolder rotationHolder = processor.rotationHolder;
               RotationInfo rotation;
               int degrees;
               // A missing holder or missing rotation counts as 0 degrees, which is treated as
               // upright.
               if (rotationHolder != null && (rotation = rotationHolder.getRotation()) != null) {
                  degrees = ((DisplayRotation)rotation).getDegrees();
               } else {
                  degrees = 0;
               }

               // Width and height swap when the image is rotated by 90 or 270 degrees.
               boolean upright = degrees % 180 == 0;
               if (!processor.async) {
                  try {
                     // At 90 degrees, a 640x480 image is reported as width 480 and height 640.
                     processor.callback.deliver(mapped, null, upright ? image.getWidth() : image.getHeight(),
                           upright ? image.getHeight() : image.getWidth());
                  } finally {
                     // The finally block releases the session even when delivery throws; the outer
                     // catch then reports the error.
                     BarcodeProcessor.finish(busy, completion, session);
                  }
               } else {
                  // The coroutine runs on a new scope bound to the main dispatcher.
                  BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScanCoroutine(completion, session, processor, mapped, busy, null));
               }
            }
         } catch (Exception e) {
            // Any exception releases the session and reports the localized message to
            // errorCallback, or toString when the exception has no message.
            BarcodeProcessor.finish(busy, completion, session);
            String message = e.getLocalizedMessage();
            processor.errorCallback.invoke(message == null ? e.toString() : message);
         }

         return result;
      }
      }
   }
}
