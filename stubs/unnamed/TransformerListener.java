/* Stand-in for Media3's transformer listener; called on the transformer's application looper. */
package unnamed;

public interface TransformerListener {
    void onCompleted(Composition composition, ExportResult result);

    void onError(Composition composition, ExportResult result, ExportException exception);

    void onFallbackApplied(Composition composition, TransformationRequest original, TransformationRequest fallback);
}
