/* Stand-in for Media3's audio processor that follows a speed provider; holds it, processes nothing. */
package unnamed;

public final class SpeedChangingAudioProcessor {
    public final SpeedProvider speedProvider;

    public SpeedChangingAudioProcessor(SpeedProvider speedProvider) {
        this.speedProvider = speedProvider;
    }
}
