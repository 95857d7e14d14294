/* Stand-in for the Flutter embedding's embedder key responder: keeps the pressed keys. */
package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;

public class EmbedderKeyResponder implements KeyResponder {
    /** Pressed keys, scan code to key code. */
    public final HashMap<Long, Long> pressedKeys = new HashMap<>();

    /** Records the key as pressed or released and leaves the event unhandled. */
    @Override
    public void onKeyEvent(KeyEvent event, KeyReply reply) {
        long physical = event.getScanCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys.put(physical, (long) event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressedKeys.remove(physical);
        }
        reply.respond(false);
    }
}
