/* Stand-in for the image library's pooled key: offer hands it back to its pool. */
package unnamed;

public interface PoolKey {
    void offer();
}
