package norterex;

/** Measures elapsed time in milliseconds, as a whole and in laps; it runs from its creation. */
public final class Stopwatch {
    private long start;
    private long lap;

    public Stopwatch() {
        start();
    }

    /** (Re)starts the watch. */
    public void start() {
        start = System.currentTimeMillis();
        lap = start;
    }

    /** The milliseconds since the last lap (or the start); starts a new lap. */
    public long lapMillis() {
        long now = System.currentTimeMillis();
        long millis = now - lap;
        lap = now;
        return millis;
    }

    public long elapsedMillis() {
        return System.currentTimeMillis() - start;
    }
}
