/* Stand-in for the secure storage plugin's key wrapper: wraps a secret key with a stored key pair. */
package unnamed;

import android.content.Context;

import java.security.Key;

import javax.crypto.Cipher;

public interface KeyWrapper {
    byte[] wrapKey(Key key) throws Exception;

    Key unwrapKey(byte[] wrapped) throws Exception;

    void deleteKey() throws Exception;

    Cipher createCipher(Context context);
}
