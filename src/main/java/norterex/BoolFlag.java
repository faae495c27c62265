package norterex;

/** A mutable boolean, shared between lambdas and threads. */
public final class BoolFlag {
    private volatile boolean value;

    public BoolFlag() {
        this(false);
    }

    public BoolFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    /** sets the new value and returns the previous one */
    public synchronized boolean update(boolean newValue) {
        boolean old = value;
        value = newValue;
        return old;
    }
}
