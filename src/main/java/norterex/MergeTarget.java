package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a new merge request goes: the GitLab project and its branch that the source branch is to be merged into. */
final class MergeTarget {
    @NotNull
    private final GitLabContext.Target branch;

    MergeTarget(@NotNull GitLabContext.Target branch) {
        this.branch = branch;
    }

    @NotNull
    public Repository getRepository() {
        return branch.getRepository();
    }

    @NotNull
    public GitLabContext.Target getSourceBranch() {
        return branch;
    }
}
