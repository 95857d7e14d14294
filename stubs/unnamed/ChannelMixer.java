/* Stand-in for Media3's channel mixing processor: holds one matrix per input channel count. */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ChannelMixer {
    public final Map<Integer, ChannelMixingMatrix> matrices = new HashMap<>();
}
