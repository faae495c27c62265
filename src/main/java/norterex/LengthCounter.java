package norterex;

/** Sums lengths: how many were added, their total and the largest. */
final class LengthCounter {
    int count;
    long total;
    private int max = -1;

    void add(int length) {
        count++;
        total += length;
        max = Math.max(max, length);
    }

    int maxOr(int defaultValue) {
        return count > 0 ? max : defaultValue;
    }
}
