/* Stand-in for Media3's time conversions. */
package unnamed;

public final class TimeUnits {
    private TimeUnits() {
    }

    /** Milliseconds to microseconds; the unset (-9223372036854775807) and end-of-source markers stay. */
    public static long msToUs(long ms) {
        return ms == -9223372036854775807L || ms == Long.MIN_VALUE ? ms : ms * 1000L;
    }
}
