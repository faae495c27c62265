package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A history rewrite of one repository, run by the repository's executor; the views are told afterwards.
 */
abstract class AbstractOperation implements AbortStep {

    protected static final Logger log = LoggerFactory.getLogger("norterex.history");

    @NotNull
    protected final GitFlowContext flowContext;
    @NotNull
    protected final AbortResultMarker gitContext;

    protected AbstractOperation(@NotNull GitFlowContext flowContext, @NotNull AbortResultMarker gitContext) {
        this.flowContext = flowContext;
        this.gitContext = gitContext;
    }

    /** Rewrites the history; returns the commit that corresponds to the edited one afterwards, if known. */
    @Nullable
    protected abstract CommitId rewriteHistory(@NotNull RepoKey repoKey, @NotNull Object factory, @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2;

    @NotNull
    @Override
    public Set getCommandNames() {
        return RepoKeys.toNames(Collections.singleton(flowContext));
    }

    @Nullable
    public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag flag) throws GitException2 {
        CommitId rewritten = rewriteHistory(flowContext, factory, command.getMonitor(), result);
        log.info("Rewrote the history of " + flowContext + (rewritten != null ? ", now at " + rewritten.getHash() : ""));
        return null;
    }
}
