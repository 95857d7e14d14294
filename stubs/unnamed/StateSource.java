/* Stand-in for a state source that a holder keeps. */
package unnamed;

public interface StateSource {
}
