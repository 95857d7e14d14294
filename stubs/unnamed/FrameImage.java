/* Stand-in for CameraX's image proxy: a frame that must be closed. */
package unnamed;

public interface FrameImage {
    void close();
}
