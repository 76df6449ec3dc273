package unnamed;

public final class FastTrig {
    private static float wrapAngle(float f) {
        while (f > 3.926991f) {
            f -= 6.283185f;
        }
        while (f < -2.356194f) {
            f += 6.283185f;
        }
        return f;
    }

    public static float sin(float f) {
        float wrapAngle = wrapAngle(f);
        return wrapAngle > 0.7853982f && wrapAngle < 2.356194f ? cosPoly(wrapAngle - 1.570796f) : wrapAngle < -0.7853982f ? -cosPoly(wrapAngle + 1.570796f) : wrapAngle >= 2.356194f ? -sinPoly(wrapAngle - 3.141593f) : sinPoly(wrapAngle);
    }

    private static float sinPoly(float f) {
        float f2 = f * f;
        return (((f2 * ((0.008333334f * f2) - 0.1666667f)) + 1.0f) * f);
    }

    public static float cos(float f) {
        float wrapAngle = wrapAngle(f);
        return wrapAngle > 0.7853982f && wrapAngle < 2.356194f ? -sinPoly(wrapAngle - 1.570796f) : wrapAngle < -0.7853982f ? sinPoly(wrapAngle + 1.570796f) : wrapAngle >= 2.356194f ? -cosPoly(wrapAngle - 3.141593f) : cosPoly(wrapAngle);
    }

    private static float cosPoly(float f) {
        float f2 = f * f;
        return (f2 * ((0.04166667f * f2) - 0.5f)) + 1.0f;
    }
}
