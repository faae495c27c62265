package norterex;

import org.jetbrains.annotations.NotNull;

/** The ref of the remote repository a push updates, e.g. `refs/heads/main`. */
public final class PushRefSpec {
    private final String target;

    private PushRefSpec(@NotNull String target) {
        this.target = target;
    }

    /** @param target the full name of the remote ref */
    @NotNull
    public static PushRefSpec of(@NotNull String target) {
        return new PushRefSpec(target);
    }

    @NotNull
    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return target;
    }
}
