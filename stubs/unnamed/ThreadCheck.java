/* Stand-in for Media3's application-thread check. */
package unnamed;

public final class ThreadCheck {
    private ThreadCheck() {
    }

    /** Reports an access from the wrong thread by throwing IllegalStateException. */
    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
