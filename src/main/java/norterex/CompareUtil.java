package norterex;

public final class CompareUtil {
    private CompareUtil() {
    }

    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /** {@code result} of an ascending comparison, reversed when {@code descending}. */
    public static int applyOrder(int result, boolean descending) {
        return descending ? -result : result;
    }
}
