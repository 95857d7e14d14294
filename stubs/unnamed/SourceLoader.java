/* Stand-in for Media3's asset loader. */
package unnamed;

public interface SourceLoader {
}
