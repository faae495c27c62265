/*
 * Collects, for each selected Log item, the commit to pick and its range into two lists kept
 * index-aligned, and hands them to a CherryPicks operation run through the environment's git
 * context. The operation orders the indices by commit time and picks through a single
 * CherryPickCommand. It then returns a UI task that calls refresh with the repository path on
 * every open Log window.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cherry-picks commits selected in the Log onto HEAD, oldest first, stopping at the first conflict.
 * The view settings key remembers whether the picked commits get a "(cherry picked from commit ...)" line.
 */
abstract class LogHelper {

    /**
     * Key looked up in the ViewSettings passed to execute; when the settings are absent or lack
     * the key, no origin line is appended.
     */
    @NotNull
    private final String settingsKey;
    @NotNull
    protected final RepoEnvironment environment;

    protected LogHelper(@NotNull String settingsKey, @NotNull RepoEnvironment environment) {
        this.settingsKey = settingsKey;
        this.environment = environment;
    }

    /** The subtree the commit is picked into, null for the repository root. */
    @Nullable
    protected abstract Range getCommitId(@NotNull TreeItem commit);

    /**
     * Gives the commit that execute puts into the pick list, at the same index as the item's
     * range.
     */
    @NotNull
    protected abstract CommitId getRepositoryPath(@NotNull TreeItem commit);

    @Nullable
    protected abstract String getMessage(@NotNull TreeItem commit);

    /**
     * Both lists follow the order of commits, so index i of each describes the same item;
     * CherryPicks relies on that pairing when it reorders by index.
     */
    public void execute(@NotNull GitFlowContext flowContext, @NotNull List<TreeItem> commits, @Nullable ViewSettings settings) {
        boolean appendOrigin = settings != null && settings.getBoolean(settingsKey, false);
        List<CommitId> ids = new ArrayList<>();
        List<Range> ranges = new ArrayList<>();
        for (TreeItem commit : commits) {
            ids.add(getRepositoryPath(commit));
            Range range = getCommitId(commit);
            // A null range is stored as Range.ROOT, so the range list holds no nulls.
            ranges.add(range != null ? range : Range.ROOT);
        }
        environment.getGitContext().run(new CherryPicks(flowContext, ids, ranges, appendOrigin), new ActionLabel("Cherry-Pick"));
    }

    private static final class CherryPicks extends SingleRepoOperation {
        private final List<CommitId> commits;
        private final List<Range> ranges;
        private final boolean appendOrigin;

        CherryPicks(@NotNull RepoKey repo, @NotNull List<CommitId> commits, @NotNull List<Range> ranges, boolean appendOrigin) {
            super(repo);
            this.commits = commits;
            this.ranges = ranges;
            this.appendOrigin = appendOrigin;
        }

        @Nullable
        @Override
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            RepoConfig config = environment.getRepoConfig();
            CherryPickCommand command = new CherryPickCommand(environment.getRepoKey(), environment);
            // Indices come in commit-time order, not selection order; ranges.get(index) stays
            // paired with commits.get(index).
            for (int index : oldestFirst(config.getRepository())) {
                // Cancellation is checked before each pick only; commits already picked stay
                // applied.
                if (cancelFlag.isCancelled()) {
                    break;
                }
                // A commit with more than one parent is picked with 1 as the second argument; any
                // other commit gets null.
                final boolean merge = config.getCommit(commits.get(index)).getParents().size() > 1;
                command.cherryPick(commits.get(index), merge ? 1 : null, true, false, appendOrigin, ranges.get(index), task.getMonitor());
                // If the repository is still in the cherry-picking state after a pick, that pick
                // did not finish, so no later commit is applied on top of it.
                if (config.isCherryPicking()) {
                    break; // a conflict: the user resolves it and commits, or aborts
                }
            }
            // The lambda runs later on the UI thread and visits every shell, skipping those
            // without a LogWindow.
            return ui -> { // the Log windows of the repository show the picked commits
                for (Shell shell : Display.getDefault().getShells()) {
                    if (LogWindow.of(shell) != null) {
                        LogWindow.of(shell).refresh(path.getRepo().getPath(), Category.log, true);
                    }
                }
            };
        }

        // indices of the commits ordered by commit time, so that they are applied in the order they were made
        private List<Integer> oldestFirst(@NotNull Repository repository) throws GitException2 {
            // order holds the indices 0..n-1 and times holds each commit's time at the same index;
            // all commits are parsed before anything is picked.
            List<Integer> order = new ArrayList<>();
            List<Integer> times = new ArrayList<>();
            try (RevWalk walk = new RevWalk(repository)) {
                for (int i = 0; i < commits.size(); i++) {
                    order.add(i);
                    times.add(walk.parseCommit(ObjectId.fromString(commits.get(i).getHash())).getCommitTime());
                }
            } catch (IOException e) {
                // A read failure aborts the whole run before the first pick.
                throw new GitException2("Can't read the commits to cherry-pick.", e);
            }
            // Example: times [300, 100, 200] give order [1, 2, 0]. List.sort is stable, so commits
            // with equal times keep their selection order.
            order.sort(Comparator.comparing(times::get));
            return Collections.unmodifiableList(order);
        }
    }
}
