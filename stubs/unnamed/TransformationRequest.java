/* Stand-in for Media3's transformation request: the output formats asked for (null = as the input). */
package unnamed;

/**
 * Compared by identity here. Media3's equals compares these four fields.
 */
public final class TransformationRequest {
    public final int hdrMode;
    public final int outputHeight;
    public final String audioMimeType;
    public final String videoMimeType;

    public TransformationRequest(TransformationRequestBuilder builder) {
        this.hdrMode = builder.hdrMode;
        this.outputHeight = builder.outputHeight;
        this.audioMimeType = builder.audioMimeType;
        this.videoMimeType = builder.videoMimeType;
    }

    public TransformationRequestBuilder buildUpon() {
        TransformationRequestBuilder b = new TransformationRequestBuilder(hdrMode);
        b.outputHeight = outputHeight;
        b.audioMimeType = audioMimeType;
        b.videoMimeType = videoMimeType;
        return b;
    }
}
