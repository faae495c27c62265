package norterex;

// a gate that opens once some background work is done; reset() closes it again
public final class WaitLock {
    private boolean ready;

    public WaitLock(boolean ready) {
        this.ready = ready;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void reset() {
        ready = false;
    }

    public synchronized void setReady() {
        ready = true;
        notifyAll();
    }

    // blocks until the gate is open
    public synchronized void claim() {
        while (!ready) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // waits at most the given time for the gate to change
    synchronized void await(long millis) throws InterruptedException {
        if (!ready) {
            wait(millis);
        }
    }
}
