/* Stand-in for the sign-in plugin's account. */
package unnamed;

public final class SignedInAccount {
    public final String idToken;
    public final String displayName;
    public final String familyName;
    public final String givenName;
    public final String phoneNumber;
    public final String id;
    public final String photoUrl;

    public SignedInAccount(String idToken, String displayName, String familyName, String givenName, String phoneNumber, String id, String photoUrl) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.phoneNumber = phoneNumber;
        this.id = id;
        this.photoUrl = photoUrl;
    }
}
