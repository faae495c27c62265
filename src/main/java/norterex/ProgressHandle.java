package norterex;

/** Times a status scan: set-up (reading the index and settings) and the walk of the working tree. */
public final class ProgressHandle {
    private long started;
    private long scanStarted;
    private long scanEnded;

    public void start() {
        started = System.nanoTime();
    }

    public void beginScan() {
        scanStarted = System.nanoTime();
    }

    public void endScan() {
        scanEnded = System.nanoTime();
    }

    public long getSetupMillis() {
        return (scanStarted - started) / 1_000_000;
    }

    public long getScanMillis() {
        return (scanEnded - scanStarted) / 1_000_000;
    }

    @Override
    public String toString() {
        return "setup " + getSetupMillis() + " ms, scan " + getScanMillis() + " ms"; //NON-NLS
    }
}
