/* Stand-in for Media3's MIME type helper. */
package unnamed;

public final class MimeTypes {
    private MimeTypes() {
    }

    /** 1 for audio, 2 for video, 3 for text, 4 for image, -1 for anything else. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) return -1;
        if (mimeType.startsWith("audio/")) return 1;
        if (mimeType.startsWith("video/")) return 2;
        if (mimeType.startsWith("text/")) return 3;
        return mimeType.startsWith("image/") ? 4 : -1;
    }
}
