/* Stand-in for the secure storage plugin's options: the key alias suffix. */
package unnamed;

public class StorageOptions {
    private final String aliasSuffix;

    public StorageOptions(String aliasSuffix) {
        this.aliasSuffix = aliasSuffix;
    }

    public String aliasSuffix() {
        return aliasSuffix;
    }
}
