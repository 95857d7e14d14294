/* Stand-in for the plugin's request callback: passes the outcome to the method result. */
package unnamed;

public class ScanResultCallback {
    private final MethodResult result;

    public ScanResultCallback(BarcodeScanner scanner, BarcodeResultHandler handler, MethodResult result) {
        this.result = result;
    }

    public void onResult(Object value) {
        result.success(value);
    }

    public void onError(Exception e) {
        result.error("error", e.getMessage(), null);
    }
}
