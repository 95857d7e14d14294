/* Stand-in for the sign-in plugin's error types. */
package unnamed;

public enum SignInErrorType {
    CANCELED, INTERRUPTED, PROVIDER_CONFIGURATION_ISSUE, UNSUPPORTED, NO_CREDENTIAL, UNKNOWN, UNEXPECTED_CREDENTIAL_TYPE
}
