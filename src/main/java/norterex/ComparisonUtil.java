package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/** Comparisons for comparators; null sorts first. */
public final class ComparisonUtil {
    /** Texts (names, paths) in the order people expect: case-insensitively, ties broken by case. */
    public static final Comparator<String> COMPARATOR = String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

    private ComparisonUtil() {
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
