package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Delete: the branch (local, or remote-tracking and optionally on its remote) or tag (optionally on the remotes) selected in the Branches view, after a confirmation
public final class DeleteBranchFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public DeleteBranchFactory(@NotNull ActionEnvironment environment) {
        this.environment = (RepoEnvironment) environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Delete...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        final RepoRef repo = context.getRepoRef();
        if (item == null || repo == null || !item.getBranch().isTag() && !item.getBranch().isDeletable(false)) {
            return null;
        }
        if (item.getBranch().isTag()) {
            final RefModel refs = context instanceof RefModel ? (RefModel) context : Set::of;
            return () -> BranchDeleteAction.confirmDeleteTags(List.of(item.getBranch()), repo, refs, environment);
        }
        return () -> BranchDeleteAction.deleteBranches(List.of(item), repo, environment);
    }
}
