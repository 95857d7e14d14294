/* Stand-in for the scanner plugin's display rotation in degrees. */
package unnamed;

public final class DisplayRotation implements RotationInfo {
    private final int degrees;

    public DisplayRotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
