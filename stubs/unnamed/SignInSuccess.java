/* Stand-in for the sign-in plugin's success result. */
package unnamed;

public final class SignInSuccess {
    public final SignedInAccount account;

    public SignInSuccess(SignedInAccount account) {
        this.account = account;
    }
}
