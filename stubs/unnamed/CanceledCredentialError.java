/* Stand-in for Credential Manager's error when the user canceled. */
package unnamed;

public class CanceledCredentialError extends CredentialError {
    public CanceledCredentialError(String message) {
        super(message);
    }
}
