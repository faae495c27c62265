/*
 * Immutable pair of a hosted repository and one of its branch names. toString joins the display
 * name and branch name with a colon: display name "team/app" and branch "main" give
 * "team/app:main".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A branch of a hosted repository, e.g. the target of a pull request. */
public final class RepositoryBranch {
    private final @NotNull HostedRepository repository;
    private final @NotNull BranchName branch;

    public RepositoryBranch(@NotNull HostedRepository repository, @NotNull BranchName branch) {
        this.repository = repository;
        this.branch = branch;
    }

    public @NotNull HostedRepository getRepository() {
        return repository;
    }

    public @NotNull BranchName getBranch() {
        return branch;
    }

    @Override
    public String toString() {
        return repository.getDisplayName() + ":" + branch.getName();
    }
}
