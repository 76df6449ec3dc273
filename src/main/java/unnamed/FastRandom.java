/*
 * A Random whose draws all come from a 64-bit xorshift step with shifts 21, 35 and 4, not from the
 * inherited generator. A zero seed stays zero, so every draw is then 0.
 */
package unnamed;

import java.util.Random;

public final class FastRandom extends Random {
    private long seed;

    public FastRandom() {
        setSeed(System.currentTimeMillis());
    }

    public FastRandom(long seed) {
        setSeed(seed);
    }

    @Override
    protected final int next(int bits) {
        if (bits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }
        // Keeps the low bits bits of a single step.
        return (int) (nextLong() & ((1L << bits) - 1L));
    }

    @Override
    public final int nextInt() {
        return (int) nextLong();
    }

    @Override
    public final long nextLong() {
        long j = this.seed ^ (this.seed << 21);
        long j2 = j ^ (j >>> 35);
        this.seed = j2 ^ (j2 << 4);
        return this.seed;
    }

    @Override
    public final void setSeed(long seed) {
        this.seed = seed;
    }

    @Override
    public final int nextInt(int bound) {
        // The remainder takes the sign of the dividend, so abs gives 0..bound-1 for a positive
        // bound. A zero bound throws ArithmeticException.
        return Math.abs(nextInt() % bound);
    }

    @Override
    public final double nextDouble() {
        // Joins 26 and 27 bits into one 53-bit value before scaling.
        return ((((long) next(26) << 27) + next(27)) / 9.007199254740992E15d);
    }

    @Override
    public final float nextFloat() {
        return next(24) / 1.677722E7f;
    }
}
