package util;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtil {
    private RandomUtil() {
    }

    /** A value in [min, max], both ends included; min when max is not above it. */
    public static long between(long min, long max) {
        return max <= min ? min : ThreadLocalRandom.current().nextLong(min, max + 1);
    }

    /** An int in [min, max], both ends included. */
    public static int nextInt(int min, int max) {
        return (int) between(min, max);
    }
}
