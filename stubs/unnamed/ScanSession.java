/* Stand-in for the camera frame one scan reads; closed when the scan ends. */
package unnamed;

public interface ScanSession {
    void close();
}
