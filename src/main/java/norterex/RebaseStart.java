package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an interactive rebase starts: the commit (exclusive) onto which the commits up to HEAD are replayed.
 */
public final class RebaseStart {

    @NotNull
    private final CommitId base;

    public RebaseStart(@NotNull CommitId base) {
        this.base = base;
    }

    @NotNull
    public CommitId getBase() {
        return base;
    }

    @Override
    public String toString() {
        return base.getHash();
    }
}
