/* Stand-in for Credential Manager's error when the request was interrupted. */
package unnamed;

public class InterruptedCredentialError extends CredentialError {
    public InterruptedCredentialError(String message) {
        super(message);
    }
}
