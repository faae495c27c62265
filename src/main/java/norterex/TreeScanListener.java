/*
 * Scan callbacks for scanRepoModel that fill the EntryTree. Each file becomes a FILE revision
 * entry with its flags, LFS state, existence, modification time and size; each directory becomes a
 * DirNode; and each status becomes a SUBMODULE revision entry. When a collected set is given, the
 * head path of every reported entry is also added to it for rename detection.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TreeScanListener implements ScanListener {
    final Set collected;
    final TreeBuilder treeBuilder;
    final EntryTree graph;
    final CancelFlag cancelToken;
    final ModelRefresher owner;

    TreeScanListener(ModelRefresher owner, Set collected, TreeBuilder treeBuilder, EntryTree graph, CancelFlag cancelToken) {
        this.owner = owner;
        this.collected = collected;
        this.treeBuilder = treeBuilder;
        this.graph = graph;
        this.cancelToken = cancelToken;
    }

    @Override
    public void onFile(@NotNull Ref ref) {
        Range range = ref.getHeadPath();
        // collected is null in a full rescan, so only incremental scans record paths.
        if (this.collected != null) {
            this.collected.add(range);
        }

        StatusFlags target1 = ref.getFlags();
        EntryData symRef1 = ref.getEntryData();
        Range range1 = ref.getWorktreePath();
        CachedState changeInfo1 = ref.getLfsState();
        RevisionEntry entry1 = RevisionEntry.create(range, range1, this.treeBuilder, TreeEntryKind.FILE, target1, symRef1, null, changeInfo1, null, ref.exists(), ref.getLastModified(), ref.getSize());
        this.graph.addRevision(entry1);
    }

    @Override
    public void onDirectory(@NotNull DirEntry ref, @NotNull TreeNode node) {
        if (this.collected != null) {
            this.collected.add(ref.getHeadPath());
        }

        DirNode item = DirNode.create(ref.getHeadPath(), ref.getWorktreePath(), this.treeBuilder, ref);
        this.graph.addNode(item);
    }

    @Override
    public void onStatus(@NotNull Tag diff) {
        Range range = diff.getHeadPath();
        if (this.collected != null) {
            this.collected.add(range);
        }

        StatusCode target1 = diff.getStatus();
        EntryData symRef1 = diff.getEntryData();
        Range range2 = diff.getWorktreePath();
        boolean isTarget = true;
        // Submodule entries carry the status code instead of flags, are always marked as existing,
        // and get no LFS state and zero time and size.
        RevisionEntry entry1 = RevisionEntry.create(range, range2, this.treeBuilder, TreeEntryKind.SUBMODULE, null, symRef1, target1, CachedState.NONE, null, isTarget, 0L, 0L);
        this.graph.addRevision(entry1);
    }

    @Override
    public boolean isCancelled() {
        return this.cancelToken.isCancelled();
    }
}
