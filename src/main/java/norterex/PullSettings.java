package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a pull merges the current branch: without committing when its `branch.<name>.mergeOptions` say `--no-commit`. */
final class PullSettings {
    private final ReadableConfig config;
    @Nullable
    private final BranchName branch;

    PullSettings(@NotNull ReadableConfig config, @Nullable BranchName branch) {
        this.config = config;
        this.branch = branch;
    }

    @NotNull
    PullStrategy getPullMode() {
        String options = branch != null ? config.getString("branch", branch.getName(), "mergeOptions") : null; //NON-NLS
        return options != null && options.contains("--no-commit") ? PullStrategy.MERGE_ONLY : PullStrategy.MERGE_COMMIT; //NON-NLS
    }
}
