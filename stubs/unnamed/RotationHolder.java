/* Stand-in for the scanner plugin's holder of the current rotation. */
package unnamed;

public class RotationHolder {
    public RotationInfo rotation;

    public RotationInfo getRotation() {
        return rotation;
    }
}
