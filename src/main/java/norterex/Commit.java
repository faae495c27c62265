package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working-tree model of a repository: its entries by path (unchanged ones have type {@link EntryType#FILE}),
 * the changes the Log shows for the working tree and, per path, the commit that last touched it.
 */
public final class Commit {
    private final @NotNull RepoKey repoKey;
    private final @Nullable Path workTree;
    private final @NotNull Map<Range, RevisionEntry> entries;
    private final @NotNull Collection<FileChange> changes;
    private final @NotNull Map commitsByRange;
    private final int stagedCount;
    private final @Nullable GitException2 error;

    /** {@code workTree} is {@code null} for a bare repository; {@code error} is set when the scan failed. */
    public Commit(@NotNull RepoKey repoKey, @Nullable Path workTree, @NotNull Map<Range, RevisionEntry> entries,
                  @NotNull Collection<FileChange> changes, @NotNull Map commitsByRange, int stagedCount,
                  @Nullable GitException2 error) {
        this.repoKey = repoKey;
        this.workTree = workTree;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
        this.commitsByRange = Collections.unmodifiableMap(new HashMap(commitsByRange));
        this.stagedCount = stagedCount;
        this.error = error;
    }

    public @NotNull RepoKey getRepoKey() {
        return repoKey;
    }

    public @Nullable Path getWorkTree() {
        return workTree;
    }

    public @NotNull Collection getChanges() {
        return changes;
    }

    public @NotNull Map getCommitsByRange() {
        return commitsByRange;
    }

    public @Nullable RevisionEntry getEntry(@NotNull Range path) {
        return entries.get(path);
    }

    /** The changed working-tree entries other than submodules. */
    public int getChangedCount() {
        return countChanged(false);
    }

    /** The submodules with modifications. */
    public int getSubmoduleCount() {
        return countChanged(true);
    }

    public int getStagedCount() {
        return stagedCount;
    }

    public boolean hasConflicts() {
        for (RevisionEntry entry : entries.values()) {
            if (entry.getType() == EntryType.CONFLICTED) {
                return true;
            }
        }
        return false;
    }

    public @Nullable GitException2 getError() {
        return error;
    }

    private int countChanged(boolean submodules) {
        int count = 0;
        for (RevisionEntry entry : entries.values()) {
            if (EntryType.isPresent(entry.getType()) && (entry.getKind() == ObjectKind.SUBMODULE) == submodules) {
                count++;
            }
        }
        return count;
    }

    public static @NotNull String describe(@Nullable Commit commit) {
        if (commit == null) {
            return "no working tree model";
        }
        return commit.repoKey + ": " + commit.getChangedCount() + " changed, " + commit.stagedCount + " staged, "
               + commit.getSubmoduleCount() + " submodules modified" + (commit.error != null ? ", " + commit.error.getMessage() : "");
    }
}
