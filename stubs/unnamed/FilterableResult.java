/* Stand-in for Media3's filterable manifest: copy keeps only the listed streams. */
package unnamed;

import java.util.List;

public interface FilterableResult {
    Object copy(List keys);
}
