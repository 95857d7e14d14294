/* Stand-in for Credential Manager's error when the provider is misconfigured. */
package unnamed;

public class ProviderConfigError extends CredentialError {
    public ProviderConfigError(String message) {
        super(message);
    }
}
