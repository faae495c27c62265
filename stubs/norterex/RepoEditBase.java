// Stands in for the svngitkit import editor base (GsRepositoryEditor): follows the branch an SVN revision changes and, on closing it, adds the merge parents collected for its commit.
package norterex;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public abstract class RepoEditBase implements DeltaEditor {
    protected final RepoContext3 context;
    protected final Repository2 repository;
    protected final RevisionContext revisionContext;
    protected final BranchAccess repoAccess;
    /** Writes the branch now open, or null when it is read-only or none is open. */
    @Nullable
    protected BranchWriter branchWriter;
    /** The commit the branch now open stands at, or null. */
    @Nullable
    protected CommitRef branchState;
    protected final Set<CommitRef> mergeParents = new LinkedHashSet<>();

    protected RepoEditBase(@NotNull RepoContext3 context, @NotNull Repository2 repository, @NotNull RevisionContext revisionContext) {
        this.context = context;
        this.repository = repository;
        this.revisionContext = revisionContext;
        this.repoAccess = new BranchAccess(repository);
    }

    @Nullable
    protected final CommitRef getCurrentCommit() {
        return branchState;
    }

    @Nullable
    @SneakyThrows
    protected final CommitRef resolveBranchState(@NotNull BranchAccess access, @NotNull BranchRef branch) {
        BranchAccess.BranchInfo info = access.find(branch.getName());
        return info == null ? null : repository.findRef(info.getBranch());
    }

    @Nullable
    protected final BranchWriter createBranchWriter(@NotNull BranchRef branch) {
        BranchAccess.BranchInfo info = repoAccess.find(branch.getName());
        return info == null ? null : new BranchWriter(info.getBranch());
    }

    /** Gives the open branch's commit the collected merge parents, then forgets the branch. */
    protected final void closeCurrentBranch() {
        if (branchWriter != null && branchState != null && !mergeParents.isEmpty()) {
            branchState = branchWriter.addParents(branchState, mergeParents);
        }
        mergeParents.clear();
        branchWriter = null;
        branchState = null;
    }

    protected final class BranchWriter {
        private final LogEntry2 branch;

        BranchWriter(@NotNull LogEntry2 branch) {
            this.branch = branch;
        }

        /** Rewrites {@code commit}, the branch's tip, with {@code parents} added to its own, and moves the branch ref to it. */
        @NotNull
        @SneakyThrows
        CommitRef addParents(@NotNull CommitRef commit, @NotNull Set<CommitRef> parents) {
            RevCommit old = repository.lookupCommit(commit);
            List<ObjectId> ids = new ArrayList<>(Arrays.asList(old.getParents()));
            for (CommitRef parent : parents) {
                if (!ids.contains(parent.getObjectId()) && !parent.getObjectId().equals(old.getId())) {
                    ids.add(parent.getObjectId());
                }
            }
            if (ids.size() == old.getParentCount()) {
                return commit;
            }
            CommitBuilder builder = CommitBuilderFactory.create(old);
            builder.setParentIds(ids);
            CommitRef written = repository.writeCommit(builder);
            RefUpdate update = repository.getRepository().updateRef(branch.getRefName());
            update.setExpectedOldObjectId(old);
            update.setNewObjectId(written.getObjectId());
            update.setRefLogMessage("svn:mergeinfo: merge parents", false);
            RefUpdate.Result result = update.forceUpdate();
            if (result != RefUpdate.Result.FORCED && result != RefUpdate.Result.NEW && result != RefUpdate.Result.FAST_FORWARD) {
                throw new VcsException("Cannot update " + branch.getRefName() + ": " + result);
            }
            return written;
        }
    }

    @Override
    public void addBranch(@NotNull BranchRef branch, @Nullable String copyFromPath, long copyFromRevision) {
        closeCurrentBranch();
    }

    @Override
    public void openBranch(@NotNull BranchRef branch, long revision) {
        closeCurrentBranch();
    }

    @Override
    public void closeBranch() {
        closeCurrentBranch();
    }

    @Override
    public void deleteBranch(@NotNull BranchRef branch) {
        closeCurrentBranch();
    }

    @Override
    public void targetRevision(long revision) {
    }

    @Override
    public void openRoot(long revision) {
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
    }

    @Override
    public void absentDir(@NotNull String path) {
    }

    @Override
    public void absentFile(@NotNull String path) {
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
    }

    @Override
    public void changeDirProperty(@NotNull String propertyName, @Nullable SVNPropertyValue value) {
    }

    @Override
    public void closeDir() {
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue value) {
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) {
    }

    @Override
    public SVNCommitInfo closeEdit() {
        closeCurrentBranch();
        return SVNCommitInfo.NULL;
    }

    @Override
    public void abortEdit() {
        mergeParents.clear();
        branchWriter = null;
        branchState = null;
    }

    @Override
    public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        return OutputStream.nullOutputStream();
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
    }

    @Override
    public void finish() {
        closeCurrentBranch();
    }
}
