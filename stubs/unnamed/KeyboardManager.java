/* Stand-in for the Flutter embedding's keyboard manager: its key responders in order. */
package unnamed;

public class KeyboardManager {
    public final KeyResponder[] responders;

    public KeyboardManager(KeyResponder... responders) {
        this.responders = responders;
    }
}
