/* Stand-in for Credential Manager's credential: its type. */
package unnamed;

public class StoredCredential {
    public final String type;

    public StoredCredential(String type) {
        this.type = type;
    }
}
