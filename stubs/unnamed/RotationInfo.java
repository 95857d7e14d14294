/* Stand-in for the scanner plugin's rotation value. */
package unnamed;

public interface RotationInfo {
}
