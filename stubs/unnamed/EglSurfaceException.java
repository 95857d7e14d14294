/* Stand-in for Media3's GL exception. */
package unnamed;

public class EglSurfaceException extends Exception {
    public EglSurfaceException(String message) {
        super(message);
    }
}
