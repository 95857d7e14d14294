/* Stand-in for CameraX's surface request failure callback. */
package unnamed;

public interface FailureListener {
    void onSurfaceFailed(Throwable throwable);
}
