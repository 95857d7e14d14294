/* Stand-in for a plugin request handler: runs a request and returns its result. */
package unnamed;

public interface BarcodeResultHandler {
    Object handle(ScanRequest request, ScanOptions options, DecryptMode mode) throws Exception;
}
