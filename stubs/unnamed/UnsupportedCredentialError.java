/* Stand-in for Credential Manager's error when the device does not support it. */
package unnamed;

public class UnsupportedCredentialError extends CredentialError {
    public UnsupportedCredentialError(String message) {
        super(message);
    }
}
