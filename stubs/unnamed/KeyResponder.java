/* Stand-in for the Flutter embedding's key event responder. */
package unnamed;

import android.view.KeyEvent;

public interface KeyResponder {
    void onKeyEvent(KeyEvent event, KeyReply reply);
}
