/* Stand-in for the Flutter embedding's key event reply adapters. */
package unnamed;

import java.util.Map;

public final class ReplyAdapter {
    private final int kind;
    private final Object target;

    public ReplyAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 9 takes the channel's reply map and passes its "handled" flag on; kind 8 answers the key reply. */
    public void reply(Object message) {
        if (kind == 9) {
            ((ReplyAdapter) target).reply(message instanceof Map && Boolean.TRUE.equals(((Map) message).get("handled")));
        } else {
            ((KeyReply) target).respond(Boolean.TRUE.equals(message));
        }
    }
}
