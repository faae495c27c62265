/*
 * Builds the Push Up To action for the commit focused in a Log selection. create checks the
 * context, loads a commit graph of the repository to look up that commit's branch status, wraps
 * repository, commit, kind and status in an item, and returns a runnable only when the action
 * applies to it. A missing selection, a load failure or an inapplicable action each give null,
 * meaning no action is offered.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Push Up To on the commit selected in the Log ({@link PushUpToAction}): pushes the current branch up to that commit. */
public final class PushUpToFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public PushUpToFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @Override
    @NotNull
    public String getText() {
        return "Push Up To";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel model) || context.getItem(true) == null || model.getFocusedItem(false) == null) {
            return null;
        }
        final GitFlowContext repo = model.getContext(false);
        final CommitId commitId = model.getFocusedItem(false).getCommitId();
        final BranchStatus status;
        // Both resources are closed once the status is read, so the item lambda below reuses the
        // computed status rather than touching the graph again.
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo); Provider provider = RepoConfig.newProvider(env.getRepoConfig())) {
            final CommitNet net = new CommitNet();
            net.load(CommitGraph2.create(env.getRepoConfig()), Collections.emptySet(), provider, SourceSupplier.of(env.getRepoConfig().getSource()), Flag.NONE);
            status = net.withView(view -> StatusLookup.of(view).statusOf(commitId));
        }
        catch (GitException2 | ConfigException e) {
            // A graph or configuration failure means no action rather than an error.
            return null;
        }
        final ItemKind kind = model.getRevision(false) == BranchName.WORKING_TREE ? ItemKind.WORKING_TREE : ItemKind.COMMIT;
        final Item<CommitItem> item = () -> new CommitItem(repo, commitId, kind, status);
        // The overwrite preference is read each time the option is asked, not once here.
        final PushOptions options = () -> environment.getLogger().canOverwrite();
        final PushUpToAction action = new PushUpToAction(key -> new CommitNet(), environment, options, options);
        return action.isApplicable(item) ? () -> action.perform(item) : null;
    }
}
