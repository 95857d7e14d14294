/* Stand-in for the Flutter embedding's dead-key character combiner. */
package unnamed;

import android.view.KeyCharacterMap;

public final class CombiningCharacters {
    private int pendingAccent;

    /** The character a key produces, merged with a dead key's accent typed just before it. */
    public Character apply(int codePoint) {
        char result = (char) codePoint;
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int accent = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
            pendingAccent = pendingAccent != 0 ? KeyCharacterMap.getDeadChar(pendingAccent, accent) : accent;
            result = (char) accent;
        } else if (pendingAccent != 0) {
            int combined = KeyCharacterMap.getDeadChar(pendingAccent, codePoint);
            if (combined > 0) {
                result = (char) combined;
            }
            pendingAccent = 0;
        }
        return result;
    }
}
