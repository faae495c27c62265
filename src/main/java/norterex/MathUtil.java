package norterex;

public final class MathUtil {
    private MathUtil() {
    }

    /** Whether {@code min <= value <= max}. */
    public static boolean isInRange(int min, int value, int max) {
        return min <= value && value <= max;
    }

    /** {@code value}, but at most {@code limit} and at most {@code max}. */
    public static int clamp(int value, int limit, int max) {
        return Math.min(value, Math.min(limit, max));
    }
}
