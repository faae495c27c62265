package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds a working-tree model ({@link Commit}): from a scan, taking the entries of a base model the scan did not reach, or as a changed copy of a model. */
public final class CommitBuilder {
    private final @NotNull TreeBuilder treeBuilder;
    private final @NotNull RepoEvent event;
    private final boolean hasWorkTree;
    private final @NotNull EntryTree treeWalk = new EntryTree();
    private final @NotNull Map<Range, DirNode> dirs = new LinkedHashMap<>();
    private final @NotNull Map<Range, RevisionEntry> entries = new LinkedHashMap<>();
    private final @NotNull Map<Range, FlaggedValue> states = new LinkedHashMap<>();
    private final @NotNull Collection<FileChange> changes = new ArrayList<>();
    private final @NotNull Map commitsByRange = new HashMap();
    private @Nullable GitException2 error;
    private boolean complete;

    private CommitBuilder(@NotNull TreeBuilder treeBuilder, @NotNull RepoEvent event, boolean hasWorkTree) {
        this.treeBuilder = treeBuilder;
        this.event = event;
        this.hasWorkTree = hasWorkTree;
    }

    /**
     * A builder for a scan of {@code event}'s working tree; {@code indexTree} is {@code null} for a model without working tree.
     * With a {@code base}, its directories, entries and submodule states are kept where the scan does not replace them.
     */
    public static @NotNull CommitBuilder create(@NotNull TreeBuilder treeBuilder, @NotNull StashLifetime lifetime, @NotNull RepoEvent event,
                                                @Nullable IndexTree indexTree, boolean ignoreCase, @Nullable Commit base) {
        CommitBuilder builder = new CommitBuilder(treeBuilder, event, indexTree != null);
        if (base != null) {
            builder.copyTree(base);
            builder.complete = base.isComplete();
        }
        return builder;
    }

    /** A builder for a changed copy of {@code model}. */
    public static @NotNull CommitBuilder create(@NotNull Commit model) {
        CommitBuilder builder = new CommitBuilder(Check.assertNotNull(model.getTreeBuilder()), Check.assertNotNull(model.getEvent()),
                                                  model.getWorkTree() != null);
        builder.copyTree(model);
        builder.changes.addAll(model.getChanges());
        builder.commitsByRange.putAll(model.getCommitsByRange());
        builder.error = model.getError();
        builder.complete = model.isComplete();
        return builder;
    }

    private void copyTree(@NotNull Commit model) {
        for (DirNode dir : model.getDirs()) {
            dirs.put(dir.getWorktreePath(), dir);
        }
        for (RevisionEntry entry : model.getEntries()) {
            entries.put(entry.getDestination(), entry);
        }
        states.putAll(model.getFlags());
    }

    /** The tree a scan fills; its directories and entries are then handed to {@link #add(DirNode)} and {@link #add(RevisionEntry)}. */
    public @NotNull EntryTree getTreeWalk() {
        return treeWalk;
    }

    /** Adds a scanned directory, dropping the entries the base model had directly in it (the scan reports them anew). */
    public void add(@NotNull DirNode dir) {
        Range path = dir.getWorktreePath();
        dirs.put(path, dir);
        for (Iterator<Range> it = entries.keySet().iterator(); it.hasNext(); ) {
            Range parent = it.next().getParent();
            if ((parent != null ? parent : Range.ROOT).equals(path)) {
                it.remove();
            }
        }
    }

    /** Adds a scanned entry; a submodule keeps the state it had until it is scanned. */
    public void add(@NotNull RevisionEntry entry) {
        entries.put(entry.getDestination(), entry);
        if (entry.getEntryKind() == TreeEntryKind.SUBMODULE && !states.containsKey(entry.getDestination())) {
            states.put(entry.getDestination(), null);
        }
    }

    /** Sets the state of the submodule at {@code path}; {@code null} while it is not scanned (ignored for a path that is no submodule). */
    public void setState(@NotNull Range path, @Nullable FlaggedValue state) {
        if (state != null || states.containsKey(path)) {
            states.put(path, state);
        }
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    /** The model for the repository change {@code version}, with submodules scanned for {@code refreshStamp}. */
    public @NotNull Commit build(@Nullable VersionStamp version, @Nullable VersionStamp refreshStamp) {
        treeWalk.freeze();
        int staged = 0;
        for (RevisionEntry entry : entries.values()) {
            EntryData index = entry.getIndexStatus();
            if (index != null && EntryType.isPresent(index.getType())) {
                staged++;
            }
        }
        GitFlowContext root = treeBuilder.getRoot();
        return new Commit(root.getRepoKey(), hasWorkTree ? root.getPath() : null, entries, changes, commitsByRange, staged, error,
                          event, treeBuilder, dirs, states, complete, version, refreshStamp);
    }
}
