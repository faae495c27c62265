package norterex;

import org.jetbrains.annotations.NotNull;

/** Lets long work stop when its {@link CancelFlag} is set. */
public final class CancelCheck {
    @NotNull
    private final CancelFlag flag;

    public CancelCheck(@NotNull CancelFlag flag) {
        this.flag = flag;
    }

    public boolean isCancelled() {
        return flag.isCancelled();
    }

    /** Throws once the work has been cancelled. */
    public void check() throws AuthException {
        if (flag.isCancelled()) {
            throw new AuthException();
        }
    }
}
