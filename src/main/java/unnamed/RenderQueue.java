/*
 * Holds particles in an array of 700 slots, with top as the last used index.
 */
package unnamed;

public final class RenderQueue {
    Particle[] particles;
    short top = -1;

    public RenderQueue(int initialCapacity) {
        this.particles = new Particle[700];
    }
}
