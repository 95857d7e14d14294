/* Stand-in for the sign-in plugin's error result. */
package unnamed;

public final class SignInError {
    public final SignInErrorType type;
    public final String message;
    public final Object details;

    public SignInError(SignInErrorType type, String message, Object details) {
        this.type = type;
        this.message = message;
        this.details = details;
    }
}
