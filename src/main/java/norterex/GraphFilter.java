package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which refs the Log shows: those the branch filter accepts and whose commits were loaded; Git-Flow's develop and master branches always. */
public final class GraphFilter {
    @NotNull
    private final CommitNetView nodes;
    @Nullable
    private final GitFlowConfig gitFlow;
    @NotNull
    private final RefSets refSets;

    private GraphFilter(@NotNull CommitNetView nodes, @Nullable GitFlowConfig gitFlow, @NotNull RefSets refSets) {
        this.nodes = nodes;
        this.gitFlow = gitFlow;
        this.refSets = refSets;
    }

    @NotNull
    public static GraphFilter of(@NotNull CommitNetView nodes, @Nullable GitFlowConfig gitFlow, @NotNull RefSets refSets) {
        return new GraphFilter(nodes, gitFlow, refSets);
    }

    public boolean accepts(@NotNull BranchName ref) {
        if (nodes.getRefTarget(ref) == null) {
            return false;
        }
        return refSets.accepts(ref) || (gitFlow != null && (gitFlow.matchesDevelop(ref, true) || gitFlow.matchesMaster(ref, true)));
    }
}
