/* Stand-in for Media3's event message. */
package unnamed;

/**
 * Compared by identity here. Media3's EventMessage equals compares every field.
 */
public final class TimedEvent {
    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public TimedEvent(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }
}
