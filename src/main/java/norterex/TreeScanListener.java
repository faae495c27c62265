package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TreeScanListener implements ScanListener {
    final Set collected;
    final TreeBuilder treeBuilder;
    final TreeWalk graph;
    final CancelFlag cancelToken;
    final ModelRefresher owner;

    TreeScanListener(ModelRefresher owner, Set collected, TreeBuilder treeBuilder, TreeWalk graph, CancelFlag cancelToken) {
        this.owner = owner;
        this.collected = collected;
        this.treeBuilder = treeBuilder;
        this.graph = graph;
        this.cancelToken = cancelToken;
    }

    @Override
    public void onFile(@NotNull Ref ref) {
        Range range = ref.getPath();
        if (this.collected != null) {
            this.collected.add(range);
        }

        RefTarget target1 = ref.getRefTarget();
        SymRef symRef1 = ref.getSymRef();
        Range range1 = ref.getTarget();
        ChangeInfo changeInfo1 = ref.getChange();
        RevisionEntry entry1 = RevisionEntry.create(range, range1, this.treeBuilder, TreeEntryKind.FILE, target1, symRef1, null, changeInfo1, null, ref.isExecutable(), ref.getModifiedTime(), ref.getSize());
        this.graph.addRevision(entry1);
    }

    @Override
    public void onDirectory(@NotNull DirEntry ref, @NotNull TreeNode node) {
        if (this.collected != null) {
            this.collected.add(ref.getHeadPath());
        }

        TreeItem item = TreeItem.create(ref.getHeadPath(), ref.getWorktreePath(), this.treeBuilder, ref);
        this.graph.addNode(item);
    }

    @Override
    public void onStatus(@NotNull Tag diff) {
        Range range = diff.getPath();
        if (this.collected != null) {
            this.collected.add(range);
        }

        TagTarget target1 = diff.getTagTarget();
        SymRef symRef1 = diff.getSymRef();
        Range range2 = diff.getTarget();
        boolean isTarget = true;
        RevisionEntry entry1 = RevisionEntry.create(range, range2, this.treeBuilder, TreeEntryKind.SUBMODULE, null, symRef1, target1, ChangeInfo.NONE, null, isTarget, 0L, 0L);
        this.graph.addRevision(entry1);
    }

    @Override
    public boolean isCancelled() {
        return this.cancelToken.isCancelled();
    }
}
