/* Stand-in for Media3's asset loader listener. */
package unnamed;

public interface LoaderListener {
}
