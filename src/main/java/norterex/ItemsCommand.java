/*
 * Turns a list of selected items into a rebase job. The items whose value is a commit give the
 * repository paths the command is named after, and perform rebases each such repository onto that
 * commit. Every item must be an Item whose value is null or a CommitItem.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rebases the current branch of each item's repository onto the item's commit ({@code git rebase <commit>}). */
final class ItemsCommand implements CommandProvider {
    @NotNull
    private final List items;

    ItemsCommand(@NotNull List items) {
        this.items = items;
    }

    @Nullable
    private static CommitItem commitOf(@NotNull Object item) {
        return (CommitItem) ((Item) item).get();
    }

    @NotNull
    @Override
    public Set getCommandNames() {
        // LinkedHashSet keeps the order of first appearance and drops repeats, so two commits in
        // one repository give one name.
        final Set names = new LinkedHashSet();
        for (Object item : items) {
            final CommitItem commit = commitOf(item);
            if (commit != null) {
                names.add(commit.getContext().getPath());
            }
        }
        return names;
    }

    @Nullable
    @Override
    public EdtTask perform(@NotNull Object environment, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                           @NotNull CommandResult result, @NotNull CancelFlag flag) throws GitException2 {
        for (Object item : items) {
            final CommitItem commit = commitOf(item);
            // Items with no value are skipped; once the flag is cancelled the remaining items are
            // skipped too, though a rebase already running is not interrupted here.
            if (commit == null || flag.isCancelled()) {
                continue;
            }
            // A client environment is opened for each item and closed by try-with-resources even
            // when the rebase throws; an exception from one rebase ends the loop.
            try (RepoContext4 repo = ((ClientEnvironmentFactory) environment).createClientEnvironment(commit.getContext().getRepoKey())) {
                repo.getBranchCommand().rebase(commit.getCommitId()::getHash, false, false, false, false, null, command.getMonitor());
            }
        }
        // Returns no follow-up task.
        return null;
    }
}
