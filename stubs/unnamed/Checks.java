/* Stand-in for Media3's argument and state checks. */
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(boolean ok) {
        if (!ok) throw new IllegalArgumentException();
    }

    public static void checkArgument(String message, boolean ok) {
        if (!ok) throw new IllegalArgumentException(message);
    }

    /** Throws IllegalStateException with the message formatted from its arguments. */
    public static void checkState(boolean ok, String format, Object... args) {
        if (!ok) throw new IllegalStateException(String.format(format, args));
    }

    public static void require(String message, boolean ok) {
        if (!ok) throw new IllegalArgumentException(message);
    }
}
