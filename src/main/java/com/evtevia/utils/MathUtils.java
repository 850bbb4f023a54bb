/*
 * Numeric helpers for rounding to a multiple, clamping and blending between min and max.
 */
package com.evtevia.utils;

public class MathUtils {
    /**
     * Rounds half up: with multiplicator 5, 17 gives 15 and 18 gives 20, since the remainder 3
     * reaches (5+1)/2.
     */
    public static int roundNearest(int value, int multiplicator) {
        int mod = value % multiplicator;
        if (mod < ((multiplicator + 1) / 2)) {
            return value - mod;
        } else {
            return value + multiplicator - mod;
        }
    }

    public static float clamp(float value, float min, float max) {
        return value > max ? max : value < min ? min : value;
    }

    public static float linearInterpolation(float value, float min, float max, boolean reverse) {
        return reverse ? min + (1.0f - value) * (max - min) : min + value * (max - min);
    }

    public static float expInterpolation(float value, float min, float max, boolean reverse) {
        // The blend is quadratic: value 0.5 with min 0 and max 10 gives 2.5.
        value = reverse ? 1.0f - value : value;
        return min + (max - min) * value * value;
    }
}
