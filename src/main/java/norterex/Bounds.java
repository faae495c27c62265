package norterex;

/** Range checks on numbers. */
final class Bounds {
    private Bounds() {
    }

    static boolean isInRange(long min, long value, long max) {
        return value >= min && value <= max;
    }
}
