/* Stand-in for the scanner plugin's duplicate policy. */
package unnamed;

public enum DuplicatePolicy {
    NO_DUPLICATES
}
