package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Decides how a pull integrates when the branch itself does not say: `pull.rebase` of the git config, else the preference. */
public final class ModeResolver {
    private final ReadableConfig config;
    private final PullStrategy preferred;

    private ModeResolver(@NotNull ReadableConfig config, @NotNull PullStrategy preferred) {
        this.config = config;
        this.preferred = preferred;
    }

    /** @param preferred the strategy of the preferences, null for merging */
    @NotNull
    public static ModeResolver forSettings(@NotNull ReadableConfig config, @Nullable PullStrategy preferred) {
        return new ModeResolver(config, preferred != null ? preferred : PullStrategy.MERGE_COMMIT);
    }

    @NotNull
    public PullStrategy resolve(@Nullable BranchName localBranch, @Nullable BranchName upstreamBranch) {
        FetchMode mode = FetchMode.parse(config.getString("pull", null, "rebase"));
        if (mode == null) {
            return preferred;
        }
        return mode.isRebase() ? PullStrategy.REBASE : PullStrategy.MERGE_COMMIT;
    }
}
