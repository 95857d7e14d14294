/* Stand-in for Media3's speed provider: the speed at a time and the next time it changes. */
package unnamed;

public interface SpeedProvider {
    float getSpeed(long timeUs);

    /** The next time the speed changes, or -9223372036854775807 (unset) when it does not. */
    long getNextSpeedChangeTimeUs(long timeUs);
}
