/*
 * Merges two sources into one path-sorted map: a recursive walk of the commit's tree fills each
 * path's old id and mode, then every index entry adds its stage bit and, preferring stage 0, its
 * entry. A second pass classifies each path as removed, intent-to-add, added, unchanged or
 * modified and wraps it in an IndexDiffEntry. The visitor is asked about cancellation only during
 * the tree walk.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Compares a commit's tree with the index (JGit DirCache), path by path, including unchanged paths. */
public final class IndexDiffer {

    public static @NotNull IndexDiffer create(@NotNull ConfigFiles repo, @NotNull CommitId commitId, @NotNull ChangeVisitor visitor) {
        return new IndexDiffer(repo, commitId, visitor);
    }

    private final @NotNull ConfigFiles repo;
    private final @NotNull CommitId commitId;
    private final @NotNull ChangeVisitor visitor;

    private IndexDiffer(@NotNull ConfigFiles repo, @NotNull CommitId commitId, @NotNull ChangeVisitor visitor) {
        this.repo = repo;
        this.commitId = commitId;
        this.visitor = visitor;
    }

    public @NotNull IndexDiffResult run() throws GitException2 {
        // A TreeMap keeps the result sorted by path string, and each slot starts with stages 0 so
        // that paths seen only in the tree report no index stages.
        final Map<String, Object[]> byPath = new TreeMap<>(); // path -> {tree id, tree mode, index entry, stages}
        try (RevWalk revWalk = new RevWalk(repo.getRepository());
             TreeWalk walk = repo.createTreeWalk()) {
            walk.setRecursive(true);
            walk.addTree(revWalk.parseTree(IdConverter.toObjectId(commitId)));
            while (walk.next()) {
                visitor.checkCancelled();
                byPath.put(walk.getPathString(), new Object[]{walk.getObjectId(0), walk.getFileMode(0), null, 0});
            }

            final DirCache index = repo.getRepository().readDirCache();
            for (int i = 0; i < index.getEntryCount(); i++) {
                final DirCacheEntry entry = index.getEntry(i);
                final Object[] slot = byPath.computeIfAbsent(entry.getPathString(), p -> new Object[]{null, null, null, 0});
                // Each stage sets its own bit: a conflict with stages 1, 2 and 3 gives 2 + 4 + 8 =
                // 14, and a plain entry gives 1.
                slot[3] = (Integer) slot[3] | (1 << entry.getStage());
                // Index entries come sorted by stage within a path, so without a stage-0 entry the
                // slot keeps the lowest conflict stage.
                if (entry.getStage() == DirCacheEntry.STAGE_0 || slot[2] == null) {
                    slot[2] = entry;
                }
            }
        }
        catch (IOException e) {
            throw new GitException2("Can't compare " + commitId.getHash() + " with the index: " + e.getMessage(), e);
        }

        final List<IndexDiffEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : byPath.entrySet()) {
            final Object[] slot = e.getValue();
            final ObjectId oldId = (ObjectId) slot[0];
            final FileMode oldMode = (FileMode) slot[1];
            final DirCacheEntry indexEntry = (DirCacheEntry) slot[2];
            final ObjectId newId = indexEntry != null ? indexEntry.getObjectId() : null;
            final FileMode newMode = indexEntry != null ? indexEntry.getFileMode() : null;

            final ChangeType3 type;
            // The order matters: intent-to-add is tested before the missing tree id, so a path
            // added with that flag is not reported as added.
            if (indexEntry == null) {
                type = ChangeType3.removed;
            } else if (indexEntry.isIntentToAdd()) {
                type = ChangeType3.intentToAdd;
            } else if (oldId == null) {
                type = ChangeType3.added;
            } else if (oldId.equals(newId) && oldMode.equals(newMode)) {
                type = ChangeType3.unchanged;
            } else {
                type = ChangeType3.modified;
            }

            // The kind follows the index mode when the path is in the index, and otherwise the
            // commit's mode.
            final FileMode mode = newMode != null ? newMode : oldMode;
            entries.add(new IndexDiffEntry(Range.of(e.getKey()), kindOf(mode), (Integer) slot[3], type,
                                           toId(oldId), toId(newId),
                                           oldMode != null ? PathKind.of(oldMode) : null,
                                           newMode != null ? PathKind.of(newMode) : null));
        }
        return new IndexDiffResult(entries);
    }

    private static @Nullable EntryKind kindOf(@Nullable FileMode mode) {
        if (mode == null) {
            return null;
        }
        if (FileMode.GITLINK.equals(mode)) {
            return EntryKind.submodule;
        }
        // Masking with TYPE_MASK keeps only the object type, so regular and executable files both
        // match TYPE_FILE; symlinks have their own type and are tested separately.
        return (mode.getBits() & FileMode.TYPE_MASK) == FileMode.TYPE_FILE || FileMode.SYMLINK.equals(mode) ? EntryKind.file : null;
    }

    private static @Nullable CommitId toId(@Nullable ObjectId id) {
        return id != null ? IdConverter.toCommitId(id) : null;
    }
}
