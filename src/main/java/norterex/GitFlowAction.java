package norterex;

import org.jetbrains.annotations.NotNull;

/** One Git-Flow step (e.g. finishing a feature), run by {@link GitFlowOps#runGitFlowOperation}. */
public interface GitFlowAction {
    void runOperation(@NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2;
}
