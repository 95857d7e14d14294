/* Stand-in for the plugin's request runner. */
package unnamed;

public class BarcodeScanner {
    /** Runs the request with the first handler, falling back to the second when it fails, and reports to callback. */
    public static void scan(ScanRequest request, BarcodeScanner scanner, BarcodeResultHandler secondHandler, ScanOptions options,
            BarcodeResultHandler firstHandler, DecryptMode mode, ScanResultCallback callback) {
        Object result;
        try {
            result = firstHandler.handle(request, options, mode);
        } catch (Exception first) {
            try {
                result = secondHandler.handle(request, options, mode);
            } catch (Exception second) {
                callback.onError(second);
                return;
            }
        }
        callback.onResult(result);
    }
}
