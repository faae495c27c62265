package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The root of a repository selected in the Files view (instead of single files): the whole working tree.
 */
public final class RootSelection {

    @NotNull
    private final GitFlowContext repository;

    public RootSelection(@NotNull GitFlowContext repository) {
        this.repository = repository;
    }

    @NotNull
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    public CommitTarget getCommitTarget() {
        return new RepositoryCommitTarget(repository, Range.ROOT);
    }
}
