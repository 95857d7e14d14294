/* Stand-in for Media3's muxer factory wrapper around an MP4 muxer factory. */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MuxerFactoryWrapper {
    public final Mp4 delegate = new Mp4();

    /** The wrapped factory: the sample MIME types an MP4 file holds per track type (1 audio, 2 video). */
    public static final class Mp4 {
        public List<String> getSupportedSampleMimeTypes(int trackType) {
            if (trackType == 1) return Arrays.asList("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb");
            if (trackType == 2) return Arrays.asList("video/avc", "video/hevc", "video/mp4v-es", "video/3gpp");
            return Collections.emptyList();
        }
    }
}
