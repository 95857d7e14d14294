/* Stand-in for the encoder library's field descriptor: a name and its annotations by type. */
package unnamed;

import java.util.Map;

public final class PropertyDescriptor {
    public final String name;
    public final Map annotations;

    public PropertyDescriptor(String name, Map annotations) {
        this.name = name;
        this.annotations = annotations;
    }
}
