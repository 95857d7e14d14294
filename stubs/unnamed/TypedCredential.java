/* Stand-in for Credential Manager's custom credential: a type and its data. */
package unnamed;

import android.os.Bundle;

public class TypedCredential extends StoredCredential {
    public final Bundle data;

    public TypedCredential(String type, Bundle data) {
        super(type);
        this.data = data;
    }
}
