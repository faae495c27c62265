/*
 * Maps a repository's stash commits to their entries and base commits, built by load. load walks
 * the stashes, reads each stash's working tree commit and, from its parents, takes the base commit
 * and links the working tree, index and, when present, untracked commits back to the stash id.
 * Lookups then go from any of those commit ids to the stash id, and from the stash id to its
 * record.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashRegistry implements StashLookup {

  public static final StashRegistry EMPTY = new StashRegistry ( Collections.emptyMap (), Collections.emptyMap () );

  private static final Logger LOG = LoggerFactory.getLogger ( "norterex.log.stash" );

  @NotNull
  public static StashRegistry load ( @NotNull final RepoConfig repo, @NotNull final Range range ) {

    // Ranges that are not layered get the shared empty registry without any stash being read.
    if ( !range.isLayered () ) {
      return EMPTY;
    }

    final Map<CommitId, StashRecord> entries = new HashMap<> ();
    final Map<CommitId, CommitId> indexByWorkingTree = new HashMap<> ();

    for ( final StashEntry stash : BranchListing.getStashes ( repo ) ) {
      final CommitId stashId = stash.getCommitId ();
      final CommitInfo workingTreeInfo = repo.getCommit ( stashId );
      if ( workingTreeInfo == null ) {
        LOG.warn ( "Working tree stash log entry for " + stash + " not found." );
        continue;
      }

      // Parents of the working tree commit: base commit, index commit and optionally the untracked files commit.
      final List<CommitId> parentIds = workingTreeInfo.getParents ();
      // Two parents give the base and index commits, three add an untracked-files commit; any
      // other count skips the stash with a warning.
      if ( parentIds.size () >= 2 && parentIds.size () <= 3 ) {
        final CommitId commitId = parentIds.get ( 0 );

        // A missing index commit drops the whole stash, while a missing untracked commit only logs
        // and keeps it.
        final CommitInfo indexInfo = repo.getCommit ( parentIds.get ( 1 ) );
        if ( indexInfo == null ) {
          LOG.warn ( "Index stash log entry for " + stash + " not found." );
          continue;
        }

        final List<CommitInfo> infos = new ArrayList<> ();
        infos.add ( workingTreeInfo );
        infos.add ( indexInfo );

        if ( parentIds.size () == 3 ) {
          final CommitInfo untrackedInfo = repo.getCommit ( parentIds.get ( 2 ) );
          if ( untrackedInfo != null ) {
            infos.add ( untrackedInfo );
          }
          else {
            LOG.warn ( "Untracked stash log entry for " + stash + " not found." );
          }
        }

        entries.put ( stashId, new StashRecord ( commitId, stash ) );
        for ( final CommitInfo info : infos ) {
          // Each collected commit id maps to this stash id; if a later stash shares a commit, the
          // HashMap keeps the later stash id.
          indexByWorkingTree.put ( info.getId (), stashId );
        }
      }
      else {
        LOG.warn ( "Working tree stash log entry for " + stash + " has " + parentIds.size () + " parents." );
      }
    }

    return new StashRegistry ( entries, indexByWorkingTree );
  }

  private final Map<CommitId, StashRecord> entries;
  private final Map<CommitId, CommitId> indexByWorkingTree;

  private StashRegistry ( @NotNull final Map<CommitId, StashRecord> entries, @NotNull final Map<CommitId, CommitId> indexByWorkingTree ) {
    this.entries = entries;
    this.indexByWorkingTree = indexByWorkingTree;
  }

  @Override
  @NotNull
  public Set<CommitId> getStashIds () {
    return entries.keySet ();
  }

  @NotNull
  @Override
  public StashEntry getStashEntry ( final CommitId stashId ) {
    // Expects an id from getStashIds; the record lookup passes through Check.check before its
    // entry is read.
    return Check.check ( entries.get ( stashId ) ).entry;
  }

  /**
   * Returns the stash id recorded for a working tree, index or untracked commit, or null for any
   * other commit.
   */
  @Nullable
  public CommitId getWorkingTree ( @NotNull final CommitId id ) {
    return indexByWorkingTree.get ( id );
  }

  @Nullable
  public CommitId getBaseCommit ( @NotNull final CommitId id ) {
    // Two lookups: commit id to stash id, then stash id to the stored base commit. An index commit
    // therefore yields parent 0 of its stash's working tree commit.
    final CommitId stashId = indexByWorkingTree.get ( id );
    if ( stashId == null ) {
      return null;
    }

    return Check.check ( entries.get ( stashId ) ).commit;
  }
}
