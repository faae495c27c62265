/*
 * Adds the repository held by the selected node to the target RepoListModel. The operation is
 * applicable only when the node carries a repository, and it is always enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AddRepositoryOperation extends SelectionOperation<RepoSelection> {
 
    private final RepoListModel target;

    public AddRepositoryOperation(@NotNull RepoSelection selection, @NotNull RepoListModel target) {
        super(selection);
        this.target = target;
        initialize();
    }
 
    protected boolean isApplicable(@NotNull RepoSelection selection) {
        return selection.getNode().getRepo() != null;
    }
 
    @Override
    protected boolean isEnabled() {
        return true;
    }
 
    protected void performTask(@NotNull RepoSelection selection) {
        // isApplicable rejects a node without a repository, so a repository is expected here;
        // Check.notNull turns it into a non-null value for addRepository.
        Repository repo = Check.notNull(selection.getNode().getRepo());
        target.addRepository(repo);
    }
 
}
