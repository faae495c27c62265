/*
 * Walks commit history backwards from one or more starting commits, following tracked paths into
 * each parent and reporting every visited commit to a handler. Each commit carries an array of
 * path entries. For each parent, the commit's tree at each entry's path is compared with the
 * parent's, classified as addition, deletion or change, and an entry (possibly under a renamed
 * path) is copied onto the parent. The merge mode then decides which parents are enqueued and
 * whether the commit should be printed, before the changed paths are packed into diff items. Entry
 * state (`changed`, `successor`) is shared between a commit and its parents and is filled in as
 * the queue drains.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryWalker {
    final static Logger LOG = LoggerFactory.getLogger("norterex.log.core");

    /**
     * Decides which parents of a merge are enqueued and whether the merge is marked for printing;
     * NONE makes merges follow only their first parent.
     */
    private final LogMode mode;

    final CommitFactory factory;

    /**
     * followRenames enables rename lookups; omitAdditions drops a parent entry for an added path
     * so that findPreviousEntries searches further back; includeDeletedContent looks up where a
     * deleted file went.
     */
    private final boolean followRenames, omitAdditions, includeDeletedContent;
    /**
     * Number of extra first-parent steps findPreviousEntries may take; zero disables that search.
     */
    private final int depth;

    /**
     * Joins path segments with "/", e.g. {"src","a","B.java"} becomes "src/a/B.java"; a single
     * segment gets no separator.
     */
    public static Range joinPath(String[] segments) {
        StringBuilder builder = new StringBuilder();
        for (String s : segments) {
            if (builder.length() > 0)
                builder.append("/");
            builder.append(s);
        }
        return Range.of(builder.toString());
    }

    public HistoryWalker(LogMode mode, CommitFactory factory, boolean followRenames, boolean omitAdditions, int depth,
            boolean includeDeletedContent) {
        this.mode = mode;
        this.factory = factory;
        this.followRenames = followRenames;
        this.omitAdditions = omitAdditions;
        this.depth = depth;
        this.includeDeletedContent = includeDeletedContent;
    }

    /**
     * Drains a queue seeded with the sides' commits, handling each commit once, until the queue is
     * empty or the handler returns false; returns the iteration count, the number of rename
     * lookups and the deletion-rename target paths.
     */
    public TreeEntry walkHistory(@NotNull ConfigFiles config, @NotNull final QueryContext context,
            @NotNull Collection sides, @NotNull CommitHandler handler, @NotNull ProgressMonitor2 monitor)
            throws IOException, AuthException {
        // Incremented once per rename lookup in detectRename and detectDeletionRename.
        final Counter counter = new Counter(0);
        final Set<Range> subtreeSet = new HashSet<>();

        // Counts every poll, including the final empty one, so three handled commits followed by
        // an empty queue yield 4.
        int iterations = 0;
        // When renames are not followed this stays null, and both detect methods then return null
        // without a lookup.
        RenameFinder2 renameFinder = followRenames ? RenameFinder2.create(config) : null;
        // The FileCommit casts below rely on this walk producing FileCommit objects that carry
        // path entries.
        final RevWalk walk = new CommitWalk(this, config.newObjectReader());
        final ObjectReader reader = walk.getObjectReader();
        try {
        final CommitQueue queue = new CommitQueue(context);
        final Set<CommitId> commitIds = new HashSet<>();
        // Several sides on one commit each add their path entry, but the commit is enqueued only
        // once; a repeated path is ignored by addEntry.
        for (final ResolvedSide side : (Collection<ResolvedSide>) sides) {
            CommitId commit = side.getCommitId();
            FileCommit fc = (FileCommit) walk.parseCommit(IdConverter.toObjectId(commit));
            addEntry(fc, new PathEntry(side.getRange().segments()));
            if (!commitIds.add(commit))
                continue;
            queue.add(fc);
        }

        // A commit can be enqueued by several children; the flag makes later polls of it skip
        // straight to the next one.
        RevFlag processed = walk.newFlag("processed");

        for (;;) {
            monitor.checkCancelled();
            final FileCommit commit = (FileCommit) queue.poll();
            iterations++;
            if (commit == null)
                break;
            if (commit.has(processed))
                continue;
            commit.add(processed);

            // Holds for every commit that gets here: start commits receive an entry above, and
            // addCommit never enqueues a parent without entries.
            Check.check(commit.entries.length > 0);

            // Entries that have no state yet (start commits) are marked changed when every
            // component of their path exists in this commit.
            for (PathEntry entry : commit.entries)
                if (entry.changed == null)
                    entry.changed = isPresent(entry, reader, commit);

            RevCommit[] parents = ParentSelector.select(commit);
            List added = new ArrayList<>();
            // Per parent, the strongest change over all entries, ranked by changeRank; null means
            // no entry differs from that parent.
            ChangeType2[] changeTypes = new ChangeType2[parents.length];

            for (int i = 0; i < parents.length; i++) {
                FileCommit parent = (FileCommit) parents[i];

                if (parent.getTree() == null)
                    walk.parseCommit(parent);

                for (PathEntry entry : commit.entries) {
                    // Reusing the parent's existing entry for the same path lets state from
                    // several children accumulate on one object.
                    PathEntry parentEntry = findEntry(parent, entry.path);
                    if (parentEntry == null)
                        parentEntry = new PathEntry(entry.path);
                    ChangeType2 ct = compareTrees(new PathNode(entry, reader, commit),
                            new PathNode(parentEntry, reader, parent), 0);
                    changeTypes[i] = maxChange(ct, changeTypes[i]);
                    if (ct == ChangeType2.ADDITION) {
                        String[] rename;
                        // Rename lookups run for the first parent, and for other parents only when
                        // the first parent also showed a change.
                        if (i == 0 || changeTypes[0] != null) {
                            rename = detectRename(entry, commit, parent, renameFinder, counter);
                        } else {
                            rename = null;
                        }
                        if (rename != null) {
                            parentEntry = new PathEntry(rename);
                        } else {
                            // This is the only way parentEntry becomes null, which sends control
                            // to findPreviousEntries below.
                            if (omitAdditions)
                                parentEntry = null;
                        }
                    } else {
                        if (ct == ChangeType2.DELETION) {
                            parentEntry.changed = true;
                            // The path exists in the parent but not here; if it is also absent in
                            // this commit, the finder is asked where the parent's file went, and
                            // that target is recorded as a subtree path.
                            if (includeDeletedContent && (entry.changed == null || entry.changed == false)) {
                                String[] deletionRename = detectDeletionRename(parentEntry, commit, parent, renameFinder,
                                        counter);
                                if (deletionRename != null)
                                    subtreeSet.add(joinPath(deletionRename));
                            }
                        } else {
                            // For a change or no change, the parent inherits this entry's changed
                            // flag by OR, so it never turns a true back to false.
                            if (parentEntry.changed == null)
                                parentEntry.changed = false;
                            parentEntry.changed |= entry.changed;
                        }
                    }

                    if (parentEntry != null)
                        addEntry(parent, parentEntry);
                    else {
                        // Searches first-parent ancestors for the commit where the path last
                        // existed or was renamed; every ancestor visited receives an entry, and
                        // the last one becomes the successor.
                        List p = findPreviousEntries(commit, entry, renameFinder, walk, reader, depth, counter);
                        if (p != null) {
                            for (ConfirmActionPair pair : (List<ConfirmActionPair>) p) {
                                addEntry((FileCommit) pair.first, (PathEntry) pair.second);
                            }
                            parentEntry = (PathEntry) ((ConfirmActionPair) p.get(p.size() - 1)).second;
                        } else
                            parentEntry = null;
                    }

                    // Successor is set from the first parent that yields one; at the first parent
                    // it must still be unset.
                    Check.check(entry.successor == null || i > 0);
                    if (entry.successor == null)
                        entry.successor = parentEntry;
                }
            }

            boolean changedAny = false;
            for (PathEntry e : commit.entries)
                changedAny |= e.changed;

            // True when no parent tracks any path; the handler then receives an empty parent list.
            boolean notTouched = true;
            for (PathEntry e : commit.entries)
                notTouched &= e.successor == null;

            boolean shouldPrint = false;
            // With one parent or in NONE mode, only the first parent is followed; a root commit is
            // printed when any tracked path exists in it.
            if (parents.length == 1 || mode == LogMode.NONE) {
                if (parents.length >= 1) {
                    addCommit(queue, parents, 0, added);
                    shouldPrint |= changeTypes[0] != null;
                } else {
                    shouldPrint = changedAny;
                }
            } else {
                if (parents.length > 1) {
                    // Finds the one non-first parent whose trees match, if any; e.g. changeTypes
                    // [CHANGE, null, CHANGE] picks index 1, while [CHANGE, null, null] picks none.
                    RevCommit singleParent = null;
                    int singleParentIndex = -1;
                    for (int i = 1; i < parents.length; i++) {
                        if (changeTypes[i] != null)
                            continue;
                        if (singleParent == null) {
                            singleParent = parents[i];
                            singleParentIndex = i;
                        } else {
                            singleParent = null;
                            singleParentIndex = -1;
                            break;
                        }
                    }

                    // DEFERRED follows every parent and prints when the first parent differs.
                    if (mode == LogMode.DEFERRED) {
                        for (int i = 0; i < parents.length; i++) {
                            addCommit(queue, parents, i, added);
                        }
                        shouldPrint |= changeTypes.length > 0 && changeTypes[0] != null;
                    } else if (changeTypes[0] == null) {
                        addCommit(queue, parents, 0, added);
                    } else if (singleParent != null) {
                        if (mode == LogMode.FIRST
                                || (mode == LogMode.CHANGES && changeTypes[0] != ChangeType2.ADDITION)) {
                            addCommit(queue, parents, 0, added);
                            shouldPrint = true;
                        }
                        if (parents[0] != singleParent)
                            addCommit(queue, parents, singleParentIndex, added);
                    } else {
                        shouldPrint = true;
                        for (int i = 0; i < parents.length; i++)
                            addCommit(queue, parents, i, added);
                    }
                }
            }

            // Counts entries that changed themselves or whose successor changed.
            int paths = 0;
            for (PathEntry e : commit.entries)
                if (isChanged(e))
                    paths++;
            // When none changed, every entry becomes an item instead.
            int dsc = paths == 0 ? commit.entries.length : paths;
            boolean all = paths == 0;

            DiffItem[] items = new DiffItem[dsc];
            for (int m = 0, ii = 0; m < commit.entries.length; m++) {
                PathEntry entry = commit.entries[m];
                if (isChanged(entry) || all) {

                    String[] spath = entry.path;

                    int last = spath.length;

                    Range subRef = null;
                    PathEntry successor = entry.successor;
                    if (successor != null)
                        subRef = joinPath(successor.path);
                    // An item describes the object at the last path component; a null id or mode
                    // maps to a null id or kind.
                    ObjectId id = entry.ids[last - 1];
                    CommitId objId = id != null ? IdConverter.toCommitId(id) : null;
                    FileMode mode = entry.modes[last - 1];
                    PathKind kind = mode != null ? PathKind.of(mode) : null;
                    items[ii++] = new DiffItem(joinPath(spath), subRef, objId, kind);
                }
            }

            // Asserts that no parent was passed to addCommit twice.
            Check.check(new HashSet(added).size() == added.size());
            List parentFileCommits = notTouched ? Collections.emptyList() : added;
            // A commit with no parents to hand on is printed whenever any tracked path exists in
            // it.
            if (parentFileCommits.size() == 0)
                if (changedAny)
                    shouldPrint = true;
            // A false return stops the walk at once; in that case the iteration count includes no
            // final empty poll.
            if (!handler.handle(commit, items, parentFileCommits, shouldPrint))
                break;
        }

        return new TreeEntry(iterations, counter.count(), subtreeSet);
        } finally {
            // Both are closed even when cancellation or an IOException ends the walk.
            walk.close();
            reader.close();
        }
    }

    /**
     * Parents without tracked entries are neither enqueued nor reported; every parent that is
     * enqueued is also recorded in added.
     */
    private void addCommit(CommitQueue queue, RevCommit[] parents, int i, List added) {
        FileCommit parent = (FileCommit) parents[i];
        if (parent.entries.length == 0)
            return;// no tracked paths, skip
        queue.add(parent);
        added.add(parent);
    }

    /**
     * Example: an entry with changed false whose successor has changed true counts as changed.
     */
    private static boolean isChanged(PathEntry e) {
        PathEntry s = e.successor;
        return (e.changed != null && e.changed) || (s != null && s.changed != null && s.changed);
    }

    /**
     * The first entry for a path wins; adding copies the array into one that is a single element
     * longer.
     */
    private static void addEntry(FileCommit commit, PathEntry entry) {
        if (findEntry(commit, entry.path) != null)
            return;
        PathEntry[] n = new PathEntry[commit.entries.length + 1];
        System.arraycopy(commit.entries, 0, n, 0, commit.entries.length);
        n[n.length - 1] = entry;
        commit.entries = n;
    }

    @Nullable
    private static PathEntry findEntry(FileCommit commit1, String[] lastPath) {
        for (PathEntry entry2 : commit1.entries) {
            if (Arrays.equals(entry2.path, lastPath))
                return entry2;
        }
        return null;
    }

    /**
     * False when any path component resolves to the zero id, or when an object is missing, which
     * is logged.
     */
    private static boolean isPresent(PathEntry pathEntry, ObjectReader reader, FileCommit commit) {
        try {
            PathNode tn = new PathNode(pathEntry, reader, commit);
            for (int i = 0; i < tn.ids.length; i++)
                if (ObjectId.zeroId() == tn.idAt(i))
                    return false;
            return true;
        } catch (MissingObjectException mo) {
            LOG.error(mo.getMessage());
            return false;
        }
    }

    @NotNull
    private static String entryName(CanonicalTreeParser ctp) {
        int pathOff = ctp.getNameOffset();
        int pathLen = ctp.getNameLength();
        byte[] bs = new byte[pathOff + pathLen];
        ctp.getName(bs, pathOff);
        return new String(bs, pathOff, pathLen, StandardCharsets.UTF_8);
    }

    @Nullable
    private static List findPreviousEntries(@NotNull FileCommit head, @NotNull PathEntry entry,
            @Nullable RenameFinder2 renameFinder, @NotNull RevWalk walk, @NotNull ObjectReader reader, int depth,
            @NotNull Counter counter) throws IOException {
        if (depth == 0)
            return null;

        List l = new ArrayList();

        FileCommit parent = null;
        for (int llim = 0; llim <= depth; llim++) {
            RevCommit[] parents = ParentSelector.select(parent != null ? (RevCommit) parent : (RevCommit) head);
            if (parents.length == 0)
                return null;
            parent = (FileCommit) parents[0];
            if (parent.getTree() == null)
                walk.parseCommit(parent);
            PathEntry parentEntry = findEntry(parent, entry.path);
            if (parentEntry == null)
                parentEntry = new PathEntry(entry.path);
            ChangeType2 ct = compareTrees(new PathNode(entry, reader, head), new PathNode(parentEntry, reader, parent),
                    0);

            if (ct != ChangeType2.ADDITION) {
                l.add(new ConfirmActionPair(parent, parentEntry));
                return l;
            }

            String[] rename = detectRename(entry, head, parent, renameFinder, counter);
            if (rename != null) {
                l.add(new ConfirmActionPair(parent, new PathEntry(rename)));
                return l;
            }

            l.add(new ConfirmActionPair(parent, parentEntry));
        }
        return null;
    }

    @Nullable
    private static ChangeType2 compareTrees(@NotNull PathNode tn1, @NotNull PathNode tn2, int i) {
        Check.check(i < tn1.ids.length && i < tn2.ids.length);

        try {
            ObjectId id1 = tn1.idAt(i);
            ObjectId id2 = tn2.idAt(i);
            if (!Objects.equals(id1, id2) || !Objects.equals(tn1.modeAt(i), tn2.modeAt(i))) {
                if (i == tn1.ids.length - 1 || i == tn2.ids.length - 1)
                    return ObjectId.zeroId() == id2 ? ChangeType2.ADDITION
                            : ObjectId.zeroId() == id1 ? ChangeType2.DELETION : ChangeType2.CHANGE;

                // The descent continues only while either side is an existing tree; a differing
                // pair of non-trees above the last level yields null.
                boolean t1Lower = id1 != ObjectId.zeroId() && ((PathNode) Check.check(tn1)).modeAt(i) == FileMode.TREE;
                boolean t2Lower = id2 != ObjectId.zeroId() && ((PathNode) Check.check(tn2)).modeAt(i) == FileMode.TREE;

                if (t1Lower || t2Lower)
                    return compareTrees(tn1, tn2, i + 1);
            } else {
                tn2.copyFrom(tn1, i);// copy unchanged
            }
        } catch (MissingObjectException mo) {
            LOG.error(mo.getMessage());
        }

        return null;
    }

    @Nullable
    private static String[] detectRename(@NotNull PathEntry entry, @NotNull FileCommit head, @NotNull FileCommit parent,
            @Nullable RenameFinder2 renameFinder, @NotNull Counter counter) {
        if (renameFinder == null)
            return null;
        if (!isFileMode(entry.modes[entry.modes.length - 1]))
            return null;
        counter.increment();
        RenameEntry renameEntry = renameFinder.findTargetOf(parent.getTree(), head.getTree(), joinPath(entry.path));
        if (renameEntry == null)
            return null;
        return renameEntry.getOldPath().segments();
    }

    @Nullable
    private static String[] detectDeletionRename(@NotNull PathEntry entry, @NotNull FileCommit head,
            @NotNull FileCommit parent, @Nullable RenameFinder2 renameFinder, @NotNull Counter counter) {
        if (renameFinder == null)
            return null;
        if (!isFileMode(entry.modes[entry.modes.length - 1]))
            return null;
        counter.increment();
        RenameEntry renameEntry = renameFinder.findSourceOf(parent.getTree(), head.getTree(), joinPath(entry.path));
        if (renameEntry == null)
            return null;
        return renameEntry.getNewPath().segments();
    }

    @Nullable
    private static ChangeType2 maxChange(@Nullable final ChangeType2 ct1, @Nullable final ChangeType2 ct2) {
        return changeRank(ct1) >= changeRank(ct2) ? ct1 : ct2;
    }

    /**
     * Ranks null 0, CHANGE 1, ADDITION 2, DELETION 3; any other constant throws.
     */
    private static int changeRank(@Nullable final ChangeType2 ct) {
        if (ct == null)
            return 0;
        switch (ct) {
        case CHANGE:
            return 1;
        case ADDITION:
            return 2;
        case DELETION:
            return 3;
        default:
            throw new CommitNetException();
        }
    }

    private static boolean isFileMode(@Nullable FileMode fileMode) {
        return fileMode == FileMode.REGULAR_FILE || fileMode == FileMode.EXECUTABLE_FILE
                || fileMode == FileMode.GITLINK;
    }
}
