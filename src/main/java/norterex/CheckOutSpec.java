package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What to check out: a branch or a commit, optionally as a new local branch, with or without forcing.
 */
public final class CheckOutSpec {

    @NotNull
    final Branch ref;
    @Nullable
    final String newBranch;
    final boolean force;
    final boolean inOtherWorktreeOk;

    private CheckOutSpec(@NotNull Branch ref, @Nullable String newBranch, boolean force, boolean inOtherWorktreeOk) {
        this.ref = ref;
        this.newBranch = newBranch;
        this.force = force;
        this.inOtherWorktreeOk = inOtherWorktreeOk;
    }

    @NotNull
    public static CheckOutSpec create(@NotNull Branch ref, @Nullable String newBranch, boolean force, boolean inOtherWorktreeOk) {
        return new CheckOutSpec(ref, newBranch, force, inOtherWorktreeOk);
    }
}
