/* Stand-in for the Flutter embedding's key event reply: whether the framework handled the event. */
package unnamed;

public interface KeyReply {
    void respond(boolean handled);
}
