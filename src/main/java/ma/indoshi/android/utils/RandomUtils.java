package ma.indoshi.android.utils;

import java.util.Random;

public class RandomUtils {

    private static Random mRandom = new Random();

    /**
     * Returns a Random object you can call to get a random number
     *
     * @return a Random object
     */
    public static Random getRandom() {
        return mRandom;
    }

    /**
     * Get random integer from range
     * @param min from
     * @param max to
     * @return random integer
     */
    public static int getIntRange(int min, int max) {
        // Both ends are inclusive, e.g. 3 and 5 give 3, 4 or 5; max must not be below min.
        return (max - min) == 0 ? max : (mRandom.nextInt(max - min + 1) + min);
    }

    /**
     * Get random float from range
     * @param min from
     * @param max to
     * @return random float
     */
    public static float getFloatRange(float min, float max) {
        // When max is not above min this returns max, as getIntRange does when both are equal.
        return (max - min) < Float.MIN_VALUE ? max : ((mRandom.nextFloat() * (max - min)) + min);
    }
}
