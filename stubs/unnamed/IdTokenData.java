/* Stand-in for the ID token credential's parsed fields. */
package unnamed;

import android.net.Uri;

public final class IdTokenData {
    public final String idToken;
    public final String displayName;
    public final String familyName;
    public final String givenName;
    public final String phoneNumber;
    public final String id;
    public final Uri profilePictureUri;

    public IdTokenData(String idToken, String displayName, String familyName, String givenName, String phoneNumber, String id, Uri profilePictureUri) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.phoneNumber = phoneNumber;
        this.id = id;
        this.profilePictureUri = profilePictureUri;
    }
}
