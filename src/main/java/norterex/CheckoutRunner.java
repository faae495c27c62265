/*
 * Checks out a branch or commit by queuing a CheckOutJob on the environment's git context. The
 * command provider first runs the job and adds a refresh of all views to its result. It then opens
 * a client environment for the repository, adds the caller's callback step built from it, and
 * closes that environment before the combined task is returned. runOn is the entry point for a
 * tree row and does nothing when the row has no commit id.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Checks out a branch or commit on the window's job queue (CheckOutJob), then runs what the callback makes of it. */
final class CheckoutRunner {
    private final RepoEnvironment environment;

    CheckoutRunner(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    /** Checks out the commit of a selected row. */
    void runOn(@NotNull TreeItem item, @NotNull GitFlowContext repo, @NotNull CheckoutCallback then) {
        if (item.getCommitId() != null) {
            checkout(repo, new CommitRef(item.getCommitId()), then);
        }
    }

    void checkout(@NotNull RepoKey repo, @NotNull Branch ref, @NotNull CheckoutCallback then) {
        // The spec asks for a checkout of ref itself, with no new branch and both flags false.
        final CheckOutJob job = new CheckOutJob(repo, CheckOutSpec.create(ref, null, false, false), environment.getJobSupport(), environment, environment.getUiContext());
        environment.getGitContext().run(new CommandProvider() {
            @NotNull
            @Override
            public Set getCommandNames() {
                // The queue learns which git commands this work uses from the job itself.
                return job.getCommandNames();
            }

            @Nullable
            @Override
            public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                                   @NotNull CancelFlag cancel) throws GitException2 {
                // The full refresh is combined with whatever the checkout job returns, so it runs
                // on the UI thread along with the job's own step.
                final EdtTask done = EdtTask.combine(job.perform(factory, command, listener, result, cancel), ui -> environment.getRefresher().refreshAll());
                // try-with-resources closes this environment when perform returns, so it is open
                // only while then.create runs with context::getRepoConfig as its repository.
                try (RepoContext4 context = ((ClientEnvironmentFactory) factory).createClientEnvironment(repo)) {
                    return EdtTask.combine(done, then.create(ref, context::getRepoConfig));
                }
            }
        }, new ActionLabel("Check Out"));
    }
}
