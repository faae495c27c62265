package norterex;

/** The time used to measure durations, in milliseconds. */
public final class Clock {
    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
