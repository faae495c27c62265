/*
 * Compares the trees of two commits with a JGit TreeWalk and reports each changed file to a
 * ChangeVisitor as a FileChange, in two passes. The first pass walks both trees, buffering the raw
 * entries and collecting the rename candidates. Once the renames are known, the second pass gives
 * each entry its change kind, and a renamed file is reported once, at its new path. reportChange
 * performs that second step for a single working-tree file, using renames the caller has already
 * found. The visitor's checkCancelled is polled during the walk and is also passed into rename
 * detection.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the files changed between a commit and another commit (by default its first parent), following renames. */
public final class ChangesFinder {
    private final @NotNull RepoConfig repoConfig;
    /**
     * When false, no rename search runs, and every add and delete is reported as it is.
     */
    private final boolean detectRenames;
    /**
     * When true, files with equal id and mode on both sides are reported as UNCHANGED instead of
     * being skipped.
     */
    private final boolean includeUnchanged;

    public ChangesFinder(@NotNull RepoConfig repoConfig, boolean detectRenames, boolean includeUnchanged) {
        this.repoConfig = repoConfig;
        this.detectRenames = detectRenames;
        this.includeUnchanged = includeUnchanged;
    }

    /**
     * Reports to the visitor each file of {@code target} compared with the first of {@code sources}
     * (or with the first parent of {@code target} if there is none).
     * @return false if there was nothing to compare (the target commit is not there)
     */
    public boolean findChanges(@NotNull List<CommitId> sources, @NotNull CommitId target, @NotNull ChangeVisitor visitor)
        throws AuthException, GitException2 {
        final ConfigFiles repo = repoConfig.getConfigFiles();
        final RepoKey repoKey = new RepoKey(repoConfig.getPath());
        // Both walks are closed whether the method returns or throws.
        try (RevWalk revWalk = new RevWalk(repo.getRepository());
             TreeWalk walk = repo.createTreeWalk()) {
            // Checked before parsing, so a target that is missing from the repository yields false
            // instead of a failure.
            if (!repoConfig.hasObject(target)) {
                return false;
            }
            final RevCommit targetCommit = revWalk.parseCommit(IdConverter.toObjectId(target));
            final RevCommit sourceCommit;
            // The source is the first given commit, else the first parent; a root commit has
            // neither, so it is compared with an empty tree and every file comes out ADDED.
            if (!sources.isEmpty()) {
                sourceCommit = revWalk.parseCommit(IdConverter.toObjectId(sources.get(0)));
            } else if (targetCommit.getParentCount() > 0) {
                sourceCommit = revWalk.parseCommit(targetCommit.getParent(0));
            } else {
                sourceCommit = null;
            }
            // True only when no source was given, i.e. when the target is compared with its first
            // parent or with the empty tree.
            final boolean sameCommit = sources.isEmpty();
            final Side2 newSide = new RevisionSide(target);
            final Side2 oldSide = sourceCommit != null ? new RevisionSide(IdConverter.toCommitId(sourceCommit)) : null;

            walk.setRecursive(true);
            if (sourceCommit != null) {
                walk.addTree(sourceCommit.getTree());
            } else {
                // Tree 0 is always the old side and tree 1 the new side; the mode and id lookups
                // below rely on that order.
                walk.addTree(new EmptyTreeIterator());
            }
            walk.addTree(targetCommit.getTree());

            // Buffered, because the kind of an added or deleted file is known only once all
            // renames have been found.
            final List<Object[]> changes = new ArrayList<>(); // {path, old id, new id, old mode, new mode}
            final List<RenameCandidate> candidates = new ArrayList<>();
            final List<Range> modified = new ArrayList<>(); // the sources of copies, as `git diff-tree --find-copies` takes them
            while (walk.next()) {
                visitor.checkCancelled();
                final FileMode oldMode = walk.getFileMode(0);
                final FileMode newMode = walk.getFileMode(1);
                // A MISSING mode means the path does not exist on that side, so its id is taken as
                // null.
                final ObjectId oldId = oldMode != FileMode.MISSING ? walk.getObjectId(0) : null;
                final ObjectId newId = newMode != FileMode.MISSING ? walk.getObjectId(1) : null;
                // Equal id and equal mode mean nothing changed; the same id with another mode
                // (e.g. a file made executable) still counts as a change.
                if (oldId != null && oldId.equals(newId) && oldMode.equals(newMode) && !includeUnchanged) {
                    continue;
                }
                final String path = walk.getPathString();
                changes.add(new Object[]{path, oldId, newId, oldMode, newMode});
                // Only blobs take part in rename detection: a file present only on the new side
                // becomes an ADD candidate, and one present only on the old side a DELETE
                // candidate.
                if (oldId == null && newMode.getObjectType() == org.eclipse.jgit.lib.Constants.OBJ_BLOB) {
                    candidates.add(new RenameCandidate(path, IdConverter.toCommitId(newId), CandidateType.ADD));
                } else if (newId == null && oldMode.getObjectType() == org.eclipse.jgit.lib.Constants.OBJ_BLOB) {
                    candidates.add(new RenameCandidate(path, IdConverter.toCommitId(oldId), CandidateType.DELETE));
                } else if (oldId != null && newId != null && !oldId.equals(newId) && oldMode.getObjectType() == org.eclipse.jgit.lib.Constants.OBJ_BLOB && modified.add(Range.of(path))) {
                    candidates.add(new RenameCandidate(path, IdConverter.toCommitId(oldId), CandidateType.DELETE));
                }
            }

            // The rename search runs only when enabled and when there is at least one candidate;
            // otherwise renames stays null, and each lookup below falls back to a plain add or
            // delete.
            final RenameResult renames = detectRenames && !candidates.isEmpty()
                                         ? RenameFinder2.create(repo).detectRenames(candidates, new ProgressMonitor2() {
                                             public void setText(@NotNull String text) {
                                             }

                                             public void checkCancelled() {
                                                 visitor.checkCancelled();
                                             }
                                         })
                                         : null;

            for (Object[] change : changes) {
                final Range path = Range.of((String) change[0]);
                final ObjectId oldId = (ObjectId) change[1];
                final ObjectId newId = (ObjectId) change[2];
                final FileMode oldMode = (FileMode) change[3];
                final FileMode newMode = (FileMode) change[4];

                // oldPath starts as the same path when the old side has the file; for an added
                // file it stays null unless a rename supplies a source.
                Range oldPath = oldId != null ? path : null;
                final ChangeKind kind;
                boolean copied = false;
                // A deleted file that is the source of a rename is skipped here, since it appears
                // as the old path of the added file.
                if (newId == null) {
                    final RenameEntry renamed = renames != null ? renames.getByOldPath(path) : null;
                    if (renamed != null) {
                        continue; // reported at its new path
                    }
                    kind = ChangeKind.DELETED;
                } else if (oldId == null) {
                    final RenameEntry rename = renames != null ? renames.getByNewPath(path) : null;
                    if (rename != null) {
                        oldPath = rename.getOldPath();
                        // A rename with the same blob id on both sides, e.g. a file moved without
                        // edits, is UNCHANGED; with different content it is MODIFIED.
                        kind = newId.equals(IdConverter.toObjectId(rename.getOldId())) ? ChangeKind.UNCHANGED : ChangeKind.MODIFIED;
                        // A copy is detected either by the finder or by its source still existing
                        // as a modified file, e.g. a.txt edited and b.txt added as a copy of its
                        // old content.
                        copied = rename.isCopy() || modified.contains(oldPath);
                    } else {
                        kind = ChangeKind.ADDED;
                    }
                } else if (oldId.equals(newId) && oldMode.equals(newMode)) {
                    kind = ChangeKind.UNCHANGED;
                } else {
                    kind = ChangeKind.MODIFIED;
                }

                // The type comes from the new mode, or from the old one for a deleted file, whose
                // new mode is MISSING.
                final PathKind type = PathKind.of(newId != null ? newMode : oldMode);
                // The explicit type is COPIED for copies, MODE_MODIFIED when only the mode
                // changed, and null in every other case.
                visitor.visit(new FileChange(path, newSide, oldPath, oldPath != null ? oldSide : null, kind, type,
                                             null, null, null, null, sameCommit, new RefKeyPath(repoKey, path))
                                  .withChangeType(copied ? FileChangeType.COPIED : oldId != null && oldId.equals(newId) && !oldMode.equals(newMode) ? FileChangeType.MODE_MODIFIED : null));
            }
            return true;
        }
        catch (IOException e) {
            // An I/O failure of the walks is rethrown as GitException2, keeping its message and
            // cause.
            throw new GitException2("Can't compare commits: " + e.getMessage(), e);
        }
    }

    /**
     * Reports to the visitor the change of one working-tree file against the commit {@code source}; an added file
     * that is a rename of a removed one is reported once, at its new path, the removed one not at all.
     */
    public static void reportChange(@NotNull Range path, @NotNull FileChangeType changeType, @NotNull TreeEntryKind kind,
                                    @NotNull CommitId source, @NotNull RepoKey repoKey, @NotNull PathKind oldMode,
                                    @NotNull PathKind newMode, @Nullable RenameResult renames, boolean includeUnchanged,
                                    @NotNull ChangeVisitor visitor) {
        // An added file has no old path; every other type starts with the same path on the commit
        // side.
        Range oldPath = changeType == FileChangeType.ADDED ? null : path;
        final ChangeKind changeKind;
        switch (changeType) {
            case UNMODIFIED:
                // Unmodified files are dropped unless unchanged ones were asked for.
                if (!includeUnchanged) {
                    return;
                }
                changeKind = ChangeKind.UNCHANGED;
                break;
            case DELETED:
                if (renames != null && renames.getByOldPath(path) != null) {
                    return; // reported at its new path
                }
                changeKind = ChangeKind.DELETED;
                break;
            case ADDED:
                final RenameEntry rename = renames != null ? renames.getByNewPath(path) : null;
                if (rename != null) {
                    oldPath = rename.getOldPath();
                    // A rename whose old and new ids are equal is a pure move, UNCHANGED; a null
                    // old id or differing ids give MODIFIED.
                    changeKind = rename.getOldId() != null && rename.getOldId().equals(rename.getNewId())
                                 ? ChangeKind.UNCHANGED : ChangeKind.MODIFIED;
                } else {
                    changeKind = ChangeKind.ADDED;
                }
                break;
            // Any other type, MODE_MODIFIED among them, is reported as MODIFIED.
            default:
                changeKind = ChangeKind.MODIFIED;
        }
        // A submodule is always a gitlink, and a deleted file takes its old mode because it has
        // none on the new side.
        final PathKind type = kind == TreeEntryKind.SUBMODULE ? PathKind.GITLINK
                              : changeKind == ChangeKind.DELETED ? oldMode : newMode;
        // The new side is always the working tree, and the commit source is set as the old side
        // only when there is an old path; only MODE_MODIFIED is kept as an explicit type.
        visitor.visit(new FileChange(path, Side2.WORKING_TREE, oldPath, oldPath != null ? new RevisionSide(source) : null,
                                     changeKind, type, null, null, null, null, false, new RefKeyPath(repoKey, path))
                          .withChangeType(changeType == FileChangeType.MODE_MODIFIED ? changeType : null));
    }
}
