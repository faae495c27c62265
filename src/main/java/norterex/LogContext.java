/*
 * Exposes read-only the state a log view works from: the repository, the commits, the graph, refs
 * such as head and origin, the current branch, the node map, the Git-Flow layout, reflogs and the
 * current selection. Getters marked nullable may return no value.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Readonly interface.
 */
public interface LogContext extends ModelView {

    @NotNull
    Range getRepository();

    @NotNull
    List getCommits();

    @NotNull
    StashLookup getBranchModel();

    @NotNull
    CommitGraph2 getRefStore();

    @Nullable
    CommitId getHeadRef();

    @Nullable
    CommitId getMainRef();

    @Nullable
    CommitId getOriginRef();

    @Nullable
    BranchName getCurrentBranch();

    @NotNull
    Map getNodeMap();

    @NotNull
    UpstreamMap getRepoState();

    @NotNull
    GitFlowContext getLayout();

    @NotNull
    ReflogCollector getReflogs();

    @Nullable
    GitFlowConfig getSorting();

    @Nullable
    LogData getNodeFilter();

    @Nullable
    BranchTrackingState getWorkingState();

    @NotNull
    LogSelection getSelection();
}
