/* Stand-in for Credential Manager's response. */
package unnamed;

public final class CredentialResponse {
    public final StoredCredential credential;

    public CredentialResponse(StoredCredential credential) {
        this.credential = credential;
    }
}
