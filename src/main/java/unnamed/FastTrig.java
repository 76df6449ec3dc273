/*
 * Approximates the sine and cosine of radian angles with short polynomials. wrapAngle moves the
 * angle by whole turns into about -3π/4..5π/4. sin and cos then find the quarter it lies in, fold
 * it onto [-π/4, π/4], and call sinPoly or cosPoly with the matching sign.
 */
package unnamed;

public final class FastTrig {
    private static float wrapAngle(float angle) {
        while (angle > 3.926991f) {
            angle -= 6.283185f;
        }
        while (angle < -2.356194f) {
            angle += 6.283185f;
        }
        return angle;
    }

    public static float sin(float angle) {
        float wrapped = wrapAngle(angle);
        // Example: 2.0 lies between π/4 and 3π/4, so sin(2.0) is cosPoly(0.4292), about 0.909.
        return wrapped > 0.7853982f && wrapped < 2.356194f ? cosPoly(wrapped - 1.570796f) : wrapped < -0.7853982f ? -cosPoly(wrapped + 1.570796f) : wrapped >= 2.356194f ? -sinPoly(wrapped - 3.141593f) : sinPoly(wrapped);
    }

    private static float sinPoly(float x) {
        float square = x * x;
        return (((square * ((0.008333334f * square) - 0.1666667f)) + 1.0f) * x);
    }

    public static float cos(float angle) {
        float wrapped = wrapAngle(angle);
        return wrapped > 0.7853982f && wrapped < 2.356194f ? -sinPoly(wrapped - 1.570796f) : wrapped < -0.7853982f ? sinPoly(wrapped + 1.570796f) : wrapped >= 2.356194f ? -cosPoly(wrapped - 3.141593f) : cosPoly(wrapped);
    }

    private static float cosPoly(float x) {
        float square = x * x;
        return (square * ((0.04166667f * square) - 0.5f)) + 1.0f;
    }
}
