/*
 * Wraps a FileAccessPolicy, forwarding command execution, file-system lookup and read/write checks
 * to it, and adds rebasing and index rebuilding on top of JGit. A rebase collects the commits
 * reachable from the current default ref but not from rebaseFrom, replays them onto rebaseTo,
 * moves the ref to the last replayed commit, and then rebuilds the index from HEAD through
 * populateIndex. Merging is handed to CustomMerger.DEFAULT, while cleanup, transfer, configure and
 * prepare throw UnsupportedOperationException.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.Merger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRewriter implements RepositoryMerger {

  /**
   * Receives every access and execution query this class forwards; it is set once in the
   * constructor.
   */
  private final FileAccessPolicy delegate;

  public CommitRewriter(@NotNull FileAccessPolicy delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean execute(Repository2 repo, String commandLine, String workDir, boolean readOnly) {
    return this.delegate.execute(repo, commandLine, workDir, readOnly);
  }

  @Override
  public FS getFileSystem() {
    return this.delegate.getFileSystem();
  }

  @Override
  public boolean allowsWrite(File dir) {
    return this.delegate.allowsWrite(dir);
  }

  @Override
  public boolean allowsRead(File dir) {
    return this.delegate.allowsRead(dir);
  }

  @Override
  public void cleanup(Repository2 repo) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void transfer(Repository2 ours, Repository2 theirs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void configure(Repository2 master, boolean slave, boolean file) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void prepare(Repository2 master) {
    throw new UnsupportedOperationException();
  }

  @Override
  @SneakyThrows
  public void rebase(Repository2 repo, @Nullable IndexState rootBranch, CommitRef rebaseFrom, CommitRef rebaseTo) {
    repo.refreshState();
    Repository jgitRepo = repo.getRepository();
    CommitRef currentHead = repo.findRef(LogEntry2.DEFAULT);
    RevWalk revWalk = new RevWalk(jgitRepo);
    try {
      RevCommit currentHeadRev = revWalk.lookupCommit(CommitRef.toObjectId(currentHead));
      RevCommit newHead = repo.lookupCommit(rebaseTo);
      RevTree newHeadTree = newHead.getTree();
      // Clears any walk state before the current head is marked as the starting point.
      revWalk.reset();
      revWalk.markStart(currentHeadRev);
      boolean upstreamChanged = false;
      Assertions.assertValid(rebaseFrom);
      // When rebaseFrom is given, its ancestors are excluded from the walk, and a differing tree
      // between it and rebaseTo means each replayed commit must have its tree merged.
      if (rebaseFrom != null) {
        RevCommit targetBase = revWalk.lookupCommit(CommitRef.toObjectId(rebaseFrom));
        revWalk.markUninteresting(revWalk.parseCommit(targetBase));
        upstreamChanged = differs(newHeadTree, targetBase.getTree().getId());
      }
      revWalk.setRevFilter(RevFilter.ALL);
      List<RevCommit> commits = new ArrayList<RevCommit>();
      // Each walked commit is looked up again through the repository, so the list holds commits
      // parsed by it rather than by this walk.
      for (Iterator<RevCommit> i = revWalk.iterator(); i.hasNext(); ) {
        RevCommit commit = i.next();
        commits.add(repo.lookupCommit(CommitRef.of(commit.getId())));
      }
      // With nothing to replay, the ref moves straight to rebaseTo; for example, a head equal to
      // rebaseFrom yields an empty list.
      ObjectId cur = CommitRef.toObjectId(rebaseTo);
      if (commits.size() > 0) {
        RevCommit replayed = newHead;
        // The list is walked from its end so that each commit lands on the result of replaying the
        // one before it.
        for (int i = commits.size() - 1; i >= 0; i--) {
          replayed = replayCommit(repo, commits.get(i), replayed, upstreamChanged);
        }
        cur = replayed;
      }
      new RefUpdater(repo, LogEntry2.DEFAULT, CommitRef.of(cur)).update(ProgressCallback.NO_OP);
      // Runs after the ref update so the index is rebuilt from the new HEAD tree.
      populateIndex(repo, new IndexState(IndexSource.HEAD), false);
    } finally {
      revWalk.dispose();
    }
  }

  @Override
  @SneakyThrows
  public void populateIndex(Repository2 master, @NotNull IndexState state, boolean includeRemote) {
    // Only valid states are accepted; any other state throws before the index is touched.
    if (!state.isValid()) {
      throw new UnsupportedOperationException();
    }
    try {
      CommitRef ref = master.findCommit(state.getTreeRef());
      Repository jgitRepo = master.getRepository();
      DirCache index = new DirCache(jgitRepo.getIndexFile(), jgitRepo.getFS());
      // The index stays locked while the new entries are built, and commit() puts the written file
      // in place.
      index.lock();
      DirCacheBuilder builder = index.builder();
      ObjectReader reader = jgitRepo.getObjectDatabase().newReader();
      // The empty path prefix puts the whole commit tree at the index root, replacing the previous
      // entries.
      builder.addTree("".getBytes(), 0, reader, CommitRef.toObjectId(ref));
      builder.finish();
      ObjectReaders.release(reader);
      index.write();
      index.commit();
    } catch (IOException ioe) {
      throw VcsException.wrap(ioe);
    }
  }

  private boolean differs(ObjectId a, ObjectId b) {
    return !a.equals(b);
  }

  // Re-creates the commit on top of newBase; its tree is merged in when the upstream tree changed.
  @SneakyThrows
  private RevCommit replayCommit(Repository2 master, RevCommit commit, RevCommit newBase, boolean upstreamChanged) {
    // The first parent becomes newBase, and any further parents are kept; for example, parents
    // [P1, P2] become [newBase, P2], and a root commit gets newBase as its only parent.
    ObjectId[] parents = commit.getParents();
    if (parents.length == 0) {
      parents = new ObjectId[]{newBase};
    } else {
      parents[0] = newBase;
    }
    CommitBuilder builder = CommitBuilderFactory.create(commit);
    // Without an upstream change, the tree is not set here and stays whatever the factory-built
    // builder holds.
    if (upstreamChanged) {
      Merger merger = MergeStrategy.SIMPLE_TWO_WAY_IN_CORE.newMerger(master.getRepository());
      // A two-way in-core merge of newBase and the commit; a conflict stops the whole rebase with
      // a VcsException.
      if (!merger.merge(new ObjectId[]{newBase, commit})) {
        throw new VcsException("Couldn't merge commits: " + newBase + " and " + commit);
      }
      builder.setTreeId(merger.getResultTreeId());
    }
    builder.setParentIds(parents);
    CommitRef result = master.writeCommit(builder);
    RevCommit revCommit = master.lookupCommit(result);
    return revCommit;
  }

  @Override
  public void merge(Repository2 repository, List lostCommits) throws MergeException {
    CustomMerger.DEFAULT.merge(repository, lostCommits);
  }
}
