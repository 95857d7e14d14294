/* Stand-in for Media3's transformation request builder. */
package unnamed;

public final class TransformationRequestBuilder {
    public int hdrMode;
    public int outputHeight;
    public String audioMimeType;
    /**
     * Set directly and unchecked here. Media3's setter rejects a non-video type.
     */
    public String videoMimeType;

    public TransformationRequestBuilder(int hdrMode) {
        this.hdrMode = hdrMode;
    }

    public TransformationRequest build() {
        return new TransformationRequest(this);
    }
}
