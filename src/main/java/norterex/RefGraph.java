/*
 * Snapshots a Git repository's refs in the constructor. The ref range is read once, and every ref
 * that has a commit is added to the branch set, the commit set and the commit → refs graph, all in
 * read order. Most getters answer from that snapshot; getRefTip and getTagMessage go back to the
 * repository for the reflog and the tag object. resolveHeads checks an older graph against this
 * one so that only refs that still exist are kept.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs of a git repository read at one moment (see {@link CommitGraph2#create}). */
final class RefGraph implements CommitGraph2 {
    private final Repository repository;
    private final RefRange range;
    private final RepoRefs repoRefs;
    @Nullable
    private final CommitId headId;
    @Nullable
    private final BranchName currentRef;
    private final Set<BranchName> branches = new LinkedHashSet<>();
    private final Set<CommitId> commits = new LinkedHashSet<>();
    private final CommitGraph root = CommitGraph.create();

    RefGraph(@NotNull RepoConfig repo) {
        this.repository = repo.getRepository();
        this.range = RefRange.read(repository, false);
        this.repoRefs = RepoRefs.load(repo);
        this.headId = repo.getHeadCommit();
        this.currentRef = repo.getCurrentBranch();
        for (BranchName ref : range.getRefs()) {
            CommitId commitId = range.getCommitId(ref);
            // Refs without a commit id are left out of all three collections, but getCommitId
            // still asks the range about them.
            if (commitId != null) {
                branches.add(ref);
                commits.add(commitId);
                // commits is a set, so a commit shared by several refs is listed there once.
                root.add(commitId, ref);
            }
        }
    }

    /** For each head, the refs ({@link BranchName}) of {@code root} that point at it and still exist in {@code current}. */
    @NotNull
    static Map<CommitId, Set<BranchName>> resolveHeads(@NotNull CommitGraph root, @NotNull Set<CommitId> heads, @NotNull RefGraph current) {
        Map<CommitId, Set<BranchName>> result = new LinkedHashMap<>();
        for (CommitId head : heads) {
            Set<BranchName> refs = new LinkedHashSet<>();
            for (Object ref : root.getRefs(head)) {
                // current's branch set holds only the refs that had a commit when current was
                // built, so a ref deleted since then is dropped; a head with no surviving refs
                // maps to an empty set.
                if (ref instanceof BranchName && current.branches.contains(ref)) {
                    refs.add((BranchName) ref);
                }
            }
            result.put(head, refs);
        }
        return result;
    }

    @NotNull
    @Override
    public Set getBranches() {
        // Read-only views over sets that only the constructor fills.
        return Collections.unmodifiableSet(branches);
    }

    @NotNull
    @Override
    public RepoRefs getRepoRefs() {
        return repoRefs;
    }

    @NotNull
    @Override
    public Set getCommits() {
        return Collections.unmodifiableSet(commits);
    }

    @NotNull
    @Override
    public CommitGraph getRoot() {
        return root;
    }

    @Nullable
    @Override
    public CommitId getHeadId() {
        return headId;
    }

    @Nullable
    @Override
    public BranchName getCurrentRef() {
        return currentRef;
    }

    @Nullable
    @Override
    public CommitId getCommitId(@NotNull Branch ref) {
        // A Branch that is not already a BranchName is rebuilt from its name.
        return range.getCommitId(ref instanceof BranchName ? (BranchName) ref : BranchName.of(ref.getName()));
    }

    @Nullable
    @Override
    public CommitId getCommitIdOf(@NotNull RefName ref) {
        return range.getCommitId(new BranchName(ref.getFullName()));
    }

    /** The ref's commit and when the ref was last moved (its newest reflog entry; 0 without a reflog). */
    @Nullable
    @Override
    public RefTip getRefTip(@NotNull BranchName ref) {
        CommitId commitId = range.getCommitId(ref);
        if (commitId == null) {
            return null;
        }
        // A missing reflog, or a failure reading it, gives time 0 rather than null; a non-null
        // result only means the ref has a commit.
        try {
            ReflogReader reader = repository.getReflogReader(ref.getFullName());
            ReflogEntry entry = reader != null ? reader.getLastEntry() : null;
            // getWhen gives a Date, and getTime turns it into milliseconds since the epoch.
            return new RefTip(commitId, entry != null ? entry.getWho().getWhen().getTime() : 0);
        } catch (IOException e) {
            return new RefTip(commitId, 0);
        }
    }

    @Nullable
    @Override
    public RefEntry getRefEntry(@NotNull BranchName ref) {
        CommitId commitId = range.getCommitId(ref);
        return commitId != null ? new RefEntry(ref, commitId) : null;
    }

    @Nullable
    @Override
    public RefInfo getRefInfo(@NotNull RemoteName remote) {
        return repoRefs.getRefInfo(remote);
    }

    @NotNull
    @Override
    public RefRange getRefRange() {
        return range;
    }

    @Nullable
    @Override
    public String getTagMessage(@NotNull BranchName tag) {
        try (RevWalk walk = new RevWalk(repository)) {
            Ref ref = repository.exactRef(tag.getFullName());
            ObjectId id = ref != null ? ref.getObjectId() : null;
            // A lightweight tag points straight at a commit, so parseAny returns no RevTag and the
            // method returns null.
            RevObject object = id != null ? walk.parseAny(id) : null;
            return object instanceof RevTag ? ((RevTag) object).getFullMessage() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
