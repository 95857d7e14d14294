/* Stand-in for Credential Manager's credential exception. */
package unnamed;

public class CredentialError extends Exception {
    public CredentialError(String message) {
        super(message);
    }
}
