/* Stand-in for Media3's extension loader: finds an optional class's constructor by name. */
package unnamed;

import java.lang.reflect.Constructor;

public final class ConstructorSupplier {
    public final String className;
    public final Class<?>[] parameterTypes;

    public ConstructorSupplier(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    public Constructor<?> getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getConstructor(parameterTypes);
    }
}
