/*
 * Builds a tree of nodes from HEAD's tree and one read of the index. A recursive walk of HEAD
 * fills each leaf's old id and mode; then each index entry fills the new id, mode, stat data and
 * flags, or, for stages 1 to 3, a conflict stage. Intermediate directories are created on the way
 * down and carry no modes. After both passes, nodes are numbered in pre-order and files that exist
 * only in HEAD are flagged deleted. Apart from setAttrInfo, nothing changes a node after build
 * returns.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the index laid over HEAD's tree: a directory (with children) or a file or submodule with its HEAD id and
 * mode ("old") and its index id and mode ("new"), its stat data, flags ({@link ModeBits}) and conflict stages.
 * The root node is the whole tree; {@link #getStage()} is a node's number within it.
 */
public final class IndexTree implements FileStatusEntry2 {
    private final @NotNull Range path;
    private final int depth;
    /**
     * Pre-order position set by number(); the root is 0, and getStage returns it.
     */
    private int number;
    private int count;
    /**
     * Children by segment name; the TreeMap's name order is the order used for numbering and by
     * getChildren.
     */
    private final Map<String, IndexTree> children = new TreeMap<>();
    /**
     * Snapshot of the children filled by number(); it is null until then, which getChildren
     * reports as no children.
     */
    private @Nullable IndexTree[] childArray;

    private @Nullable PathKind headMode;
    private @Nullable CommitId headId;
    private @Nullable PathKind indexMode;
    private @Nullable CommitId indexId;
    private final Map<Stage, ObjectModeInfo> stages = new EnumMap<>(Stage.class);
    private int flags;
    /**
     * Stat values stay -1 unless a stage-0 index entry sets them.
     */
    private long size = -1;
    private long modifiedTime = -1;
    private long createdTime = -1;
    private @Nullable AttrInfo attrInfo;

    private IndexTree(@NotNull Range path, int depth) {
        this.path = path;
        this.depth = depth;
    }

    /** Reads HEAD's tree (none in a repository without commits) and lays the index entries over it. */
    public static @NotNull IndexTree build(@NotNull Repository repository, @NotNull DirCache dirCache) throws IOException {
        IndexTree root = new IndexTree(Range.ROOT, 0);
        // Resolves to null when HEAD has no commit yet; then every node comes from the index only.
        ObjectId head = repository.resolve("HEAD^{tree}"); //NON-NLS
        if (head != null) {
            try (RevWalk revWalk = new RevWalk(repository); TreeWalk walk = new TreeWalk(repository)) {
                walk.addTree(revWalk.parseTree(head));
                walk.setRecursive(true);
                while (walk.next()) {
                    IndexTree node = root.getOrCreate(walk.getPathString());
                    node.headMode = PathKind.fromMode(walk.getFileMode(0));
                    node.headId = IdConverter.toCommitId(walk.getObjectId(0));
                }
            }
        }
        for (int i = 0; i < dirCache.getEntryCount(); i++) {
            DirCacheEntry entry = dirCache.getEntry(i);
            IndexTree node = root.getOrCreate(entry.getPathString());
            PathKind mode = PathKind.fromMode(entry.getFileMode());
            CommitId id = IdConverter.toCommitId(entry.getObjectId());
            // Conflict stages keep only id and mode and mark the node unmerged; stat data and the
            // index id come from stage 0 alone.
            if (entry.getStage() != 0) {
                node.stages.put(Stage.of(entry.getStage()), new StageEntry(id, mode));
                node.flags |= ModeBits.MODE_UNMERGED;
                continue;
            }
            node.indexMode = mode;
            node.indexId = id;
            node.size = entry.getLength();
            node.modifiedTime = entry.getLastModifiedInstant().toEpochMilli();
            node.createdTime = node.modifiedTime;
            node.flags |= (entry.isAssumeValid() ? ModeBits.MODE_ASSUME_VALID : 0)
                    | (entry.isSkipWorkTree() ? ModeBits.MODE_SKIP_WORKTREE : 0)
                    | (entry.isIntentToAdd() ? ModeBits.MODE_INTENT_TO_ADD : 0);
        }
        // Numbering must run before markDeleted, which walks getChildren and would see no children
        // while childArray is still null.
        root.count = root.number(0);
        root.markDeleted();
        return root;
    }

    private @NotNull IndexTree getOrCreate(@NotNull String pathString) {
        IndexTree node = this;
        // Each segment goes one level down, creating nodes as needed: src/a/B.java makes src at
        // depth 1, src/a at depth 2 and the file at depth 3.
        for (String name : pathString.split("/")) {
            IndexTree parent = node;
            node = parent.children.computeIfAbsent(name, n -> new IndexTree(Range.child(parent.path, n), parent.depth + 1));
        }
        return node;
    }

    /**
     * Numbers this node, then each child's subtree in name order, and returns the next free
     * number; a root with file a and directory b holding c gives root 0, a 1, b 2, b/c 3 and
     * returns 4, the count.
     */
    private int number(int next) {
        this.number = next++;
        IndexTree[] array = children.values().toArray(new IndexTree[0]);
        this.childArray = array;
        for (IndexTree child : array) {
            next = child.number(next);
        }
        return next;
    }

    private void markDeleted() {
        // Only a leaf that HEAD has, and that the index has neither at stage 0 nor in conflict,
        // counts as deleted.
        if (!isTree() && headId != null && indexId == null && stages.isEmpty()) {
            flags |= ModeBits.MODE_DELETED;
        }
        for (FileStatusEntry2 child : getChildren()) {
            ((IndexTree)child).markDeleted();
        }
    }

    /** The number of nodes in this tree (the root counts). */
    public int getCount() {
        return count;
    }

    /** The node at the path, {@code null} if neither HEAD nor the index has it. */
    public @Nullable IndexTree find(@NotNull Range target) {
        IndexTree node = this;
        for (String name : target.segments()) {
            node = node.children.get(name);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    void setAttrInfo(@Nullable AttrInfo attrInfo) {
        this.attrInfo = attrInfo;
    }

    @Nullable AttrInfo getAttrInfo() {
        return attrInfo;
    }

    @Override
    public int getStage() {
        return number;
    }

    @Override
    public @Nullable EntryKind getKind() {
        // The index mode wins over HEAD's; a path with only conflict stages is a file, and a node
        // with neither mode nor stage, such as a directory, gives null.
        PathKind kind = indexMode != null ? indexMode : headMode;
        if (kind == null) {
            return stages.isEmpty() ? null : EntryKind.file;
        }
        return kind == PathKind.GITLINK ? EntryKind.submodule : EntryKind.file;
    }

    @Override
    public @Nullable PathKind getMode() {
        return headMode;
    }

    @Override
    public @Nullable PathKind getIndexMode() {
        return indexMode;
    }

    @Override
    public @Nullable CommitId getObjectId() {
        return headId;
    }

    @Override
    public @Nullable CommitId getIndexObjectId() {
        return indexId;
    }

    @Override
    public int getLength() {
        return (int)size;
    }

    @Override
    public @Nullable ObjectModeInfo getStageEntry(@Nullable Stage stage) {
        // Stage-0 data is assembled on each call and is null when the path has no stage-0 entry;
        // other stages come from the conflict map.
        if (stage == null || stage == Stage.DEFAULT) {
            return indexId != null ? new StageEntry(indexId, indexMode) : null;
        }
        return stages.get(stage);
    }

    @Override
    public @NotNull Range getPath() {
        return path;
    }

    @Override
    public @NotNull ChangeType3 getChangeType() {
        // Checked in order: intent-to-add first, then by which of HEAD and the index has an id. A
        // path new in a merge with only stages 2 and 3 reports unchanged, while a HEAD file with
        // conflict stages and no stage 0 reports modified.
        if (ModeBits.hasFlag(flags, ModeBits.MODE_INTENT_TO_ADD)) {
            return ChangeType3.intentToAdd;
        }
        if (headId == null) {
            return indexId != null ? ChangeType3.added : ChangeType3.unchanged;
        }
        if (indexId == null) {
            return stages.isEmpty() ? ChangeType3.removed : ChangeType3.modified;
        }
        return headId.equals(indexId) && headMode == indexMode ? ChangeType3.unchanged : ChangeType3.modified;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public @NotNull FileStatusEntry2[] getChildren() {
        IndexTree[] array = childArray;
        // Returns the node's own array, not a copy.
        return array != null ? array : new IndexTree[0];
    }

    @Override
    public boolean isConflicted() {
        return !stages.isEmpty();
    }

    @Override
    public boolean isTracked() {
        return indexId != null || !stages.isEmpty();
    }

    @Override
    public boolean isStaged() {
        // Conflicts count as staged even when getChangeType reports unchanged.
        return getChangeType() != ChangeType3.unchanged || isConflicted();
    }

    /** The modification time the index recorded, in milliseconds. */
    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public boolean isTree() {
        // True for the root and the intermediate directories, which never get a mode or stage.
        return headMode == null && indexMode == null && stages.isEmpty();
    }

    @Override
    public boolean isAssumeUnchanged() {
        return ModeBits.hasFlag(flags, ModeBits.MODE_ASSUME_VALID);
    }

    @Override
    public boolean isSkipWorktree() {
        return ModeBits.hasFlag(flags, ModeBits.MODE_SKIP_WORKTREE);
    }

    @Override
    public String toString() {
        return path + " " + getChangeType() + (isConflicted() ? " conflicted" : ""); //NON-NLS
    }

    /**
     * Id and mode of one conflict stage, or the stage-0 data built by getStageEntry.
     */
    private static final class StageEntry implements ObjectModeInfo {
        private final CommitId id;
        private final PathKind mode;

        StageEntry(CommitId id, PathKind mode) {
            this.id = id;
            this.mode = mode;
        }

        @Override
        public CommitId getObjectId() {
            return id;
        }

        @Override
        public PathKind getMode() {
            return mode;
        }
    }
}
