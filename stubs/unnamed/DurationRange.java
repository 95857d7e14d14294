/* Stand-in for a duration constraint: lower and upper bounds. */
package unnamed;

public final class DurationRange {
    public final Long lower;
    public final Long upper;

    public DurationRange(Long lower, Long upper) {
        this.lower = lower;
        this.upper = upper;
    }
}
