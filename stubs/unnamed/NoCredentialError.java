/* Stand-in for Credential Manager's error when no credential is available. */
package unnamed;

public class NoCredentialError extends CredentialError {
    public NoCredentialError(String message) {
        super(message);
    }
}
