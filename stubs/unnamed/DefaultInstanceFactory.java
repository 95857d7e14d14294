/* Stand-in for protobuf-lite's parser built on a default instance. */
package unnamed;

public final class DefaultInstanceFactory {
    public final GeneratedMessageBase defaultInstance;

    public DefaultInstanceFactory(GeneratedMessageBase defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
