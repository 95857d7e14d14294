/* Stand-in for Media3's speed and pitch processor: holds the settings, processes nothing. */
package unnamed;

public final class SonicAudioProcessor {
    public final boolean keepDefaultsOnFlush;
    public float speed = 1f;
    public float pitch = 1f;

    public SonicAudioProcessor(boolean keepDefaultsOnFlush) {
        this.keepDefaultsOnFlush = keepDefaultsOnFlush;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
}
