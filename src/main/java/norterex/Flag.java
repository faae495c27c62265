package norterex;

/** A boolean that threads share; as a CancelFlag it is cancelled once set. */
public final class Flag implements CancelFlag {
    public static final CancelFlag NONE = CancelFlag.NONE;

    private volatile boolean value;

    public void set(boolean value) {
        this.value = value;
    }

    public boolean isSet() {
        return value;
    }

    @Override
    public boolean isCancelled() {
        return value;
    }
}
