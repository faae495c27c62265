package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;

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
    private final @Nullable RepoEvent event;
    private final @Nullable TreeBuilder treeBuilder;
    private final @NotNull Map<Range, DirNode> dirs;
    private final @NotNull Map<Range, FlaggedValue> states;
    private final boolean complete;
    private final @Nullable VersionStamp version;
    private final @Nullable VersionStamp refreshStamp;

    /** {@code workTree} is {@code null} for a bare repository; {@code error} is set when the scan failed. */
    public Commit(@NotNull RepoKey repoKey, @Nullable Path workTree, @NotNull Map<Range, RevisionEntry> entries,
                  @NotNull Collection<FileChange> changes, @NotNull Map commitsByRange, int stagedCount,
                  @Nullable GitException2 error) {
        this(repoKey, workTree, entries, changes, commitsByRange, stagedCount, error, null, null, Collections.emptyMap(),
             Collections.emptyMap(), true, null, null);
    }

    /**
     * A model built by {@link CommitBuilder} from a scan of {@code event}'s working tree: besides the entries, its directories,
     * the state of its submodules (by path; none while not yet scanned), whether the submodules are all scanned, the repository
     * change it reflects ({@code version}) and the one its submodules were last scanned for ({@code refreshStamp}).
     */
    Commit(@NotNull RepoKey repoKey, @Nullable Path workTree, @NotNull Map<Range, RevisionEntry> entries,
           @NotNull Collection<FileChange> changes, @NotNull Map commitsByRange, int stagedCount, @Nullable GitException2 error,
           @Nullable RepoEvent event, @Nullable TreeBuilder treeBuilder, @NotNull Map<Range, DirNode> dirs,
           @NotNull Map<Range, FlaggedValue> states, boolean complete, @Nullable VersionStamp version,
           @Nullable VersionStamp refreshStamp) {
        this.repoKey = repoKey;
        this.workTree = workTree;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
        this.commitsByRange = Collections.unmodifiableMap(new HashMap(commitsByRange));
        this.stagedCount = stagedCount;
        this.error = error;
        this.event = event;
        this.treeBuilder = treeBuilder;
        this.dirs = Collections.unmodifiableMap(new LinkedHashMap<>(dirs));
        this.states = Collections.unmodifiableMap(new LinkedHashMap<>(states));
        this.complete = complete;
        this.version = version;
        this.refreshStamp = refreshStamp;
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

    public @Nullable RepoEvent getEvent() {
        return event;
    }

    public @Nullable TreeBuilder getTreeBuilder() {
        return treeBuilder;
    }

    public @NotNull Collection<RevisionEntry> getEntries() {
        return entries.values();
    }

    public @NotNull Collection<DirNode> getDirs() {
        return dirs.values();
    }

    /** The directory node of the working tree's root; none for a model without working tree. */
    public @Nullable DirNode getRootDir() {
        return dirs.get(Range.ROOT);
    }

    /** The submodule states by path (a submodule not scanned yet maps to {@code null}). */
    public @NotNull Map getFlags() {
        return states;
    }

    public @Nullable FlaggedValue getState(@NotNull Range path) {
        return states.get(path);
    }

    /** The paths of the submodules. */
    public @NotNull Set getTrackedPaths() {
        return states.keySet();
    }

    /** Whether all submodules have been scanned. */
    public boolean isComplete() {
        return complete;
    }

    public @Nullable VersionStamp getVersion() {
        return version;
    }

    public @Nullable VersionStamp getRefreshStamp() {
        return refreshStamp;
    }

    /** Selects the changed entries still in the Index and the locked Git-LFS entries still in the attributes, to be rescanned first. */
    public @NotNull EntrySelector getSeen() {
        return new EntrySelector() {
            @Override
            public @NotNull Collection<Range> selectFromIndex(@NotNull IndexTree index) {
                Collection<Range> paths = new ArrayList<>();
                for (RevisionEntry entry : entries.values()) {
                    if (isChange(entry) && index.find(entry.getSource()) != null) {
                        paths.add(entry.getSource());
                    }
                }
                return paths;
            }

            @Override
            public @NotNull Collection<Range> selectFromAttributes(@NotNull IndexTree attributes, @NotNull Repository repository) {
                Collection<Range> paths = new ArrayList<>();
                for (RevisionEntry entry : entries.values()) {
                    if (entry.getLfsState().isLocked() && attributes.find(entry.getSource()) != null) {
                        paths.add(entry.getSource());
                    }
                }
                return paths;
            }
        };
    }

    /** Whether the model has a change: a changed entry or a modified submodule. */
    public static boolean hasChanges(@NotNull Commit commit) {
        for (RevisionEntry entry : commit.entries.values()) {
            if (isChange(entry)) {
                return true;
            }
        }
        for (FlaggedValue state : commit.states.values()) {
            if (state != null && state.getFlag()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChange(@NotNull RevisionEntry entry) {
        StatusFlags flags = entry.getWorkingTreeStatus();
        EntryData index = entry.getIndexStatus();
        return LinkChecks.isLinkTarget(flags != null ? flags.getKind() : null, entry.getSubmoduleStatus())
               || index != null && LinkChecks.isLinkTarget(index.getType());
    }

    public static @NotNull String describe(@Nullable Commit commit) {
        if (commit == null) {
            return "no working tree model";
        }
        return commit.repoKey + ": " + commit.getChangedCount() + " changed, " + commit.stagedCount + " staged, "
               + commit.getSubmoduleCount() + " submodules modified" + (commit.error != null ? ", " + commit.error.getMessage() : "");
    }
}
