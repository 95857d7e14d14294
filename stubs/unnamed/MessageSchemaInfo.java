/* Stand-in for protobuf-lite's raw message schema info. */
package unnamed;

public final class MessageSchemaInfo {
    public final GeneratedMessageBase defaultInstance;
    public final String info;
    public final Object[] objects;

    /**
     * This stub stores info undecoded, unlike protobuf-lite's RawMessageInfo.
     */
    public MessageSchemaInfo(GeneratedMessageBase defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
