package norterex;

import org.jetbrains.annotations.NotNull;

/** Cancelled as soon as one of its two flags is. */
public final class CombinedCancelFlag implements CancelFlag {
    private final CancelFlag first;
    private final CancelFlag second;

    public CombinedCancelFlag(@NotNull CancelFlag first, @NotNull CancelFlag second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isCancelled() {
        return first.isCancelled() || second.isCancelled();
    }
}
