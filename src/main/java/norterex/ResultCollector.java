package norterex;

import org.jetbrains.annotations.Nullable;

/** Holds one value handed across threads or callbacks (a result, a failure, a notice, a text). */
public final class ResultCollector {
    private volatile Object value;

    @Nullable
    public Object get() {
        return value;
    }

    public void set(@Nullable Object value) {
        this.value = value;
    }

    /** Keeps the value (the last one added wins). */
    public void add(@Nullable Object value) {
        this.value = value;
    }
}
