/* Stand-in for the Flutter embedding's message channel: sends a message and routes the reply. */
package unnamed;

public interface MessageSender {
    void send(Object message, ReplyAdapter reply);
}
