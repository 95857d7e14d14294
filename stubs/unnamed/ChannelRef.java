/* Stand-in for the Flutter embedding's key event channel: the channel it sends on. */
package unnamed;

public final class ChannelRef {
    public final MessageSender channel;

    public ChannelRef(MessageSender channel) {
        this.channel = channel;
    }
}
