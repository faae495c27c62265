package norterex;

/** A one-way gate: threads wait in {@link #await} until it is released. */
final class Signal {
    private boolean released;

    Signal(boolean released) {
        this.released = released;
    }

    public synchronized void release() {
        released = true;
        notifyAll();
    }

    public synchronized void await() throws InterruptedException {
        while (!released) {
            wait();
        }
    }
}
