/*
 * Keeps the Files view's model in step with the selected comparison, and computes the file changes
 * behind it. Each update call takes the next request number, and publish passes a model to the
 * listener only when its number is not below latestRequest, so results of older requests are
 * dropped. A missing repo key or target yields an empty model. A working-tree target with no
 * revision reuses the commit the log already loaded. Any other case starts a 300 ms timer plus a
 * background FilesLoadTask. computeChanges feeds a ChangeVisitor from either an index diff or a
 * commit-to-commit diff, as the two properties allow.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogFilesUpdater
{
  static final Logger LOG = LoggerFactory.getLogger("log.files.updater");

  /**
   * Read on every computeChanges call, so a changed value applies to the next load. When false, no
   * rename candidates are gathered and null renames are passed on.
   */
  private static final BooleanProp DETECT_RENAMES_PROP = new @QPropDescB(key = "log.files.detectRenames", def = true, needsRestart = false, alternates = "log.detectRenames", desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions and removals and large files), rename detection may slow down the *Files* view significantly.") DetectRenamesProperty();
  /**
   * When false, entries whose change type is unchanged are dropped in the working-tree branch; the
   * flag is also handed to ChangesFinder.
   */
  private static final BooleanProp INCLUDE_UNCHANGED_PROP = new @QPropDescB(key = "log.files.includeUnchanged", def = true, needsRestart = false, desc = "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view.") IncludeUnchangedProperty();

  final LogFilesListener listener;
  private final RevisionHistory logSource;
  private final RepositoryProvider commitCache;
  private final DiffOptions selectionProvider;
  private final AsyncLoader fileLoader;
  private final DelayedAction updateTimer;

  // Avoid to publish out-of-date computations
  long latestRequest;     // last update request; access only in main thread
  /**
   * Zero means no load is waiting. DelayedUpdate reaches its listener call only while this equals
   * latestRequest.
   */
  long pendingRequest;    // currently pending request or 0; access only in main thread
  /**
   * Cleared to 0 when a background load starts and on each publish, and stamped by DelayedUpdate
   * when it fires.
   */
  long lastRunTime;       // when last run was performed; access only in main thread

  public LogFilesUpdater(@NotNull LogFilesListener listener,
                                @NotNull RevisionHistory logSource,
                                @NotNull RepositoryProvider commitCache,
                                @NotNull DiffOptions selectionProvider,
                                @NotNull TaskRunner taskRunner,
                                @NotNull Control control)
  {
    this.listener = listener;
    this.logSource = logSource;
    this.commitCache = commitCache;
    this.selectionProvider = selectionProvider;
    this.fileLoader = new TaskAsyncLoader(taskRunner);

    this.updateTimer = new DelayedUpdate(this,
                                             300,
                                             false,
                                             control,
                                             listener);
  }

  public void update(@Nullable RepoKey repoKey,
                     @Nullable ComparisonSelection target,
                     @NotNull List items)
  {
    ThreadGuard.check();

    // Pre-increment makes the first request 1, so 0 stays free to mean nothing pending.
    final long request = ++latestRequest;

    if (repoKey == null || target == null) {
      // Stopping the timer and cancelling the loader ends any earlier background request before
      // the empty model, whose repo key may be null, is published.
      updateTimer.stop();
      pendingRequest = 0;
      fileLoader.cancel();
      publish(FilesModel.createEmpty(repoKey), null, null, false, null, request);
      return;
    }

    final Side2 side = target.getSide();
    final RevisionSide revision = target.getRevision();
    if (side == Side2.WORKING_TREE && revision == null) {
      // We can immediately compute what the log has already loaded
      final Commit commit = logSource.getCurrentCommit();
      // This path needs no background work: the changes come from the commit the log already
      // holds, mapped through ChangeEntryMapper, with its range map reused as is.
      if (commit != null) {
        updateTimer.stop();

        final Collection changes = commit.getChanges();
        final Map commitByRange = commit.getCommitsByRange();
        pendingRequest = 0;
        fileLoader.cancel();
        publish(new FilesModel(commit.getRepoKey(),
                                        CollectionUtil.map(changes, ChangeEntryMapper.INSTANCE),
                                        commitByRange),
                side,
                revision,
                false,
                null,
                request);
        return;
      }
      // With no current commit, an empty model for repoKey is published. An earlier load's result
      // is still dropped by publish, because its number is lower.
      publish(FilesModel.createEmpty(repoKey), null, null, false, null, request);
      return;
    }

    // Load the files in the background
    updateTimer.start();
    pendingRequest = request;
    lastRunTime = 0;

    // The task gets this updater and the request number. A result handed to updateTable with that
    // number is shown only if no later update has started.
    fileLoader.start(new FilesLoadTask(side,
                                     revision,
                                     repoKey,
                                     commitCache,
                                     items,
                                     selectionProvider,
                                     this,
                                     request));
  }

  public void cancel()
  {
    fileLoader.cancel();
  }

  final void updateTable(@NotNull RepoKey repoKey,
                          @NotNull List items,
                          @Nullable Side2 side,
                          @Nullable RevisionSide revision,
                          @NotNull CommitId baseId,
                          boolean selectByComparison,
                          @Nullable FileEntry selection,
                          long request)
  {
    ThreadGuard.check();
    LOG.debug("Updating log file table with for " + side + " (files=" + items.size() + ";selection=" + selection + ")");

    // Clearing pendingRequest keeps the timer callback from showing pending state, while publish
    // still checks the request number.
    pendingRequest = 0;
    publish(new FilesModel(repoKey, items, collectCommits(items, baseId)),
            side,
            revision,
            selectByComparison,
            selection,
            request);
  }

  private void publish(@NotNull FilesModel model,
                       @Nullable Side2 side,
                       @Nullable RevisionSide revision,
                       boolean selectByComparison,
                       @Nullable FileEntry selection,
                       long request)
  {
    // Stale results are dropped: after requests 5 and 6, a late result for 5 is ignored while 6
    // passes.
    if (request < latestRequest) {
      return;
    }

    lastRunTime = 0;
    listener.setModel(model,
               side,
               revision,
               selectByComparison,
               selection);
  }

  // Maps the path of each item and all its parents to the commit information
  @NotNull
  private static Map collectCommits(@NotNull List items, @NotNull CommitId baseId)
  {
    final Map result = new HashMap();
    RepoKey repoKey = null;
    // The whole map uses the first item's repo key, and every later item is asserted to share it.
    // An empty list gives an empty map.
    for (FileEntry item : (List<FileEntry>) items) {
      if (repoKey == null) {
        repoKey = item.getRepoKey();
      } else {
        Check.assertTrue(Objects.equals(repoKey, item.getRepoKey()));
      }

      addCommitTree(item.getFile().getPath(), result, repoKey, baseId);
    }
    return result;
  }

  private static void addCommitTree(@NotNull Range target,
                                    @NotNull Map map,
                                    @NotNull RepoKey repoKey,
                                    @NotNull CommitId baseId)
  {
    // A path already present ends the walk, since its ancestors were added with it. For a/b/x then
    // a/b/y, the second call adds only a/b/y and stops at a/b.
    if (map.get(target) != null) {
      return;
    }

    final Range parent = target.getParent();
    map.put(target, new RangeCommitInfo(repoKey, target, baseId));
    if (parent != null) {
      addCommitTree(parent, map, repoKey, baseId);
    }
  }

  static boolean computeChanges(@Nullable RevisionSide source,
                                        @NotNull Side2 target,
                                        @NotNull RepoConfig repoConfig,
                                        @NotNull ChangeVisitor visitor)
  throws CancellationChecker, GitException2
  {
    final boolean includeUnchanged = INCLUDE_UNCHANGED_PROP.getValue();
    final boolean detectRenames = DETECT_RENAMES_PROP.getValue();

    // Working-tree targets diff the index against the source commit, which therefore must be
    // given.
    if (target == Side2.WORKING_TREE) {
      if (source == null) {
        throw new GitException2("Can't compare Index against no-commit");
      }

      final CommitId source2 = source.getCommitId();
      final ConfigFiles repo = repoConfig.getConfigFiles();

      final var changesOf = IndexDiffer.create(repo, source2, visitor);
      final IndexDiffResult changes = changesOf.run();

      final List entries = new ArrayList();

      changes.forEach(entry ->
      {

        // Entries with a null kind are skipped. So are entries whose nonzero stage value lacks
        // Stage.DEFAULT according to Stage.contains; a stage of 0 is kept.
        if (entry.getKind() == null) {
          return;
        }

        final int stage = entry.getStages();
        if (stage != 0 && !Stage.contains(stage, Stage.DEFAULT)) {
          LOG.debug("  Skipping DirCacheEntry " + entry.getPath() + " with stages " + stage );
          return;
        }

        if (entry.getChangeType() == ChangeType3.unchanged && !includeUnchanged) {
          return;
        }

        entries.add(entry);
      });

      final RenameFinder2 detector = detectRenames
                                           ? RenameFinder2.create(repo)
                                           : null;

      RenameResult renames = null;
      if (detectRenames)
      {
        final List candidates = new ArrayList();

        for (IndexDiffEntry entry : (List<IndexDiffEntry>) entries)
        {
          // Only file entries become candidates: removed ones as DELETE with their old id, and
          // added ones as ADD with their new id. Other change types are left out.
          if (entry.getKind() != EntryKind.file)
          {
            continue;
          }

          final ChangeType3 changeType = entry.getChangeType();

          if (changeType == ChangeType3.removed)
          {
            final RenameCandidate candidate = new RenameCandidate(entry.getPath().getPath(),
                                                           entry.getOldId(),
                                                           CandidateType.DELETE);
            candidates.add(candidate);
          }
          else if (changeType == ChangeType3.added)
          {
            final RenameCandidate candidate = new RenameCandidate(entry.getPath().getPath(),
                                                           entry.getNewId(),
                                                           CandidateType.ADD);
            candidates.add(candidate);
          }
        }

        // The progress monitor ignores text and forwards cancellation checks to the visitor, so a
        // cancelled visitor can stop rename detection.
        renames = detector.detectRenames(candidates, new ProgressMonitor2() { public void setText(@NotNull String text) { } public void checkCancelled() { visitor.checkCancelled(); } });
      }

      for (IndexDiffEntry entry : (List<IndexDiffEntry>) entries)
      {
        final Range newPath = entry.getPath();
        final TreeEntryKind newKind;
        final EntryKind type = entry.getKind();
        if (type == EntryKind.submodule)
        {
          newKind = TreeEntryKind.SUBMODULE;
        }
        else
        {
          newKind = TreeEntryKind.FILE;
        }
        final FileChangeType changeType = toChangeType(entry);
        final PathKind orgMode0 = entry.getOldMode();
        final PathKind newMode0 = entry.getNewMode();
        // Missing modes default to REGULAR_FILE, so an added entry with no old mode reports
        // REGULAR_FILE as its original mode.
        final PathKind orgMode = orgMode0 != null ? orgMode0 : PathKind.REGULAR_FILE;
        final PathKind newMode = newMode0 != null ? newMode0 : PathKind.REGULAR_FILE;

        // Each kept entry is reported once, with a RepoKey built from the repo config path and
        // with the rename result, which is null when detection is off.
        ChangesFinder.reportChange(newPath,
                                         changeType,
                                         newKind,
                                         source2,
                                         new RepoKey(repoConfig.getPath()),
                                         orgMode,
                                         newMode,
                                         renames,
                                         includeUnchanged,
                                         visitor);
      }

      return true;
    } else {
      try {
        // Any target other than WORKING_TREE is cast to RevisionSide, and a null source becomes an
        // empty source list.
        final ChangesFinder changesFinder = new ChangesFinder(repoConfig, detectRenames, includeUnchanged);
        final List sources = source != null ? Collections.singletonList(source.getCommitId()) : Collections.emptyList();
        final boolean finished = changesFinder.findChanges(sources, ((RevisionSide) target).getCommitId(), visitor);
        if (!finished) {
          return false;
        }
      } catch (AuthException e) {
        throw new CancellationChecker(e);
      }

      return true;
    }
  }

  /**
   * Both unchanged and intentToAdd map to UNMODIFIED. modified becomes MODE_MODIFIED when old and
   * new ids are equal but the modes differ, and MODIFIED otherwise. Any other change type throws
   * CommitNetException.
   */
  @NotNull
  private static FileChangeType toChangeType(@NotNull IndexDiffEntry diff)
  {
    FileChangeType result;
    final ChangeType3 treeChange = diff.getChangeType();
    if (treeChange == ChangeType3.unchanged) {
      result = FileChangeType.UNMODIFIED;
      return result;
    } else if (treeChange == ChangeType3.added) {
      result = FileChangeType.ADDED;
      return result;
    } else if (treeChange == ChangeType3.removed) {
      result = FileChangeType.DELETED;
      return result;
    } else if (treeChange == ChangeType3.modified) {
      if (Objects.equals(diff.getNewId(), diff.getOldId())
          && diff.getNewMode() != diff.getOldMode()) {
        result = FileChangeType.MODE_MODIFIED;
        return result;
      } else {
        result = FileChangeType.MODIFIED;
        return result;
      }
    } else if (treeChange == ChangeType3.intentToAdd) {
      result = FileChangeType.UNMODIFIED;
      return result;
    }
    throw new CommitNetException();
  }
}
