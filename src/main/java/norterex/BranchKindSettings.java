package norterex;

/** Whether the Branches sidebar groups local branches by their Git-Flow kind (Features, Hotfixes, Releases, Supports). */
public final class BranchKindSettings {
    private final boolean groupByGitFlow;

    public BranchKindSettings(boolean groupByGitFlow) {
        this.groupByGitFlow = groupByGitFlow;
    }

    public boolean isGroupByGitFlow() {
        return groupByGitFlow;
    }
}
