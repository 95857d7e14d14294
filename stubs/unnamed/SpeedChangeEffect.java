/* Stand-in for Media3's video speed effect: a fixed speed or a speed provider; nothing drawn. */
package unnamed;

public final class SpeedChangeEffect {
    /** The fixed speed; 0 when a provider is given. */
    public final float speed;
    public final SpeedProvider speedProvider;

    public SpeedChangeEffect(float speed) {
        this.speed = speed;
        this.speedProvider = null;
    }

    public SpeedChangeEffect(SpeedProvider speedProvider) {
        this.speed = 0f;
        this.speedProvider = speedProvider;
    }
}
