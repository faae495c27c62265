/*
 * Finds renames and copies with JGit's RenameDetector and turns them into RenameEntry objects
 * keyed by new path. create reads the settings once and builds one TreeWalk and one detector, and
 * every later call reuses them after resetting them. detectRenames pairs caller-supplied
 * candidates under the commit limit. findSourceOf and findTargetOf diff two trees themselves under
 * the single-file limit. With detection disabled all three return empty or null, and IO or
 * argument errors come out as GitException2.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.IntProp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.CancelledException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameFinder2 {
    private final static Logger log = LoggerFactory.getLogger("norterex.log.rename");

    /**
     * Setting objects are shared by all instances; their values are read in create, so changes
     * only affect finders created afterwards.
     */
    private final static BooleanProp renameDetectionEnabledProp = new RenameDetectionEnabledProp();
    private final static IntProp commitLimitProp = new CommitRenameLimitProp();
    private final static IntProp singleFileLimitProp = new SingleFileRenameLimitProp();
    private final static IntProp similarityProp = new RenameSimilarityProp();

    /**
     * Reused by findSourceOf and findTargetOf; resetWalk points it at the two trees before each
     * scan.
     */
    private final TreeWalk walk;

    /**
     * Shared by every call; computeRenames resets it and sets its limit each time, because the
     * commit path and the single-file path use different limits.
     */
    private final RenameDetector detector;
    private final int commitFileLimit;
    private final int singleFileLimit;
    /**
     * When false, every lookup returns an empty result or null without touching the walk or the
     * detector.
     */
    private final boolean enabled;

    /**
     * Reads the current setting, not the value an existing finder captured.
     */
    public static int getCommitFileLimit() {
        return commitLimitProp.getValue();
    }

    /**
     * Builds a detector with the current commit limit for callers that run the detection
     * themselves.
     */
    public static RenameDetector createDefaultDetector(ConfigFiles configFiles) {
        return createDetector(configFiles, commitLimitProp.getValue());
    }

    @SneakyThrows
    public static RenameFinder2 create(ConfigFiles configFiles) {
        final TreeWalk walk;
        final int commitFileLimit;
        final int singleFileLimit;
        final RenameDetector detector;
        try {
            walk = configFiles.createTreeWalk();
            // Recursive, so the walk yields individual files inside subdirectories instead of
            // stopping at subtree entries.
            walk.setRecursive(true);

            commitFileLimit = commitLimitProp.getValue();
            singleFileLimit = singleFileLimitProp.getValue();
            detector = createDetector(configFiles, commitFileLimit);
        } catch (final IllegalArgumentException exception) {
            throw new GitException2(exception);
        }

        return new RenameFinder2(walk, detector, renameDetectionEnabledProp.getValue(), commitFileLimit, singleFileLimit);
    }

    private RenameFinder2(final TreeWalk walk,
        final RenameDetector detector,
        final boolean enabled,
        final int commitFileLimit,
        final int singleFileLimit) {
        this.walk = walk;
        this.detector = detector;
        this.commitFileLimit = commitFileLimit;
        this.singleFileLimit = singleFileLimit;
        this.enabled = enabled;
    }

    @SneakyThrows
    public RenameResult detectRenames(final List<RenameCandidate> entries, @NotNull final ProgressMonitor2 progress) {
        if (!enabled) {
            return new RenameResult(new HashMap<>());
        }

        try {
            final List<DiffEntry> preparedEntries = new ArrayList<>();
            for (final RenameCandidate entry : entries) {
                final CandidateType status = entry.getType();

                // Added, copied and renamed candidates all count as additions; other types besides
                // deletions are dropped. Example: ADD b.txt, DELETE a.txt and MODIFY c.txt give
                // two entries, so only a.txt to b.txt can be paired.
                if (status == CandidateType.ADD || status == CandidateType.COPY || status == CandidateType.RENAME) {
                    preparedEntries.add(DiffEntries.add(entry.getPath(), IdConverter.toObjectId(entry.getId())));
                } else if (status == CandidateType.DELETE) {
                    preparedEntries.add(DiffEntries.delete(entry.getPath(), IdConverter.toObjectId(entry.getId())));
                }
            }

            // The commit limit applies because the candidates may span a whole commit.
            return computeRenames(preparedEntries, commitFileLimit, progress);
        } catch (final IllegalArgumentException | IOException e) {
            throw new GitException2(e);
        }
    }

    @Nullable
    @SneakyThrows
    public RenameEntry findSourceOf(final ObjectId oldId,
            final ObjectId newId,
            final Range targetPath) {
        if (!enabled) {
            return null;
        }

        try {
            resetWalk(oldId, newId);

            final List<DiffEntry> entries = new ArrayList<>();
            for (final DiffEntry entry : DiffEntry.scan(walk)) {
                final ChangeType changeType = entry.getChangeType();

                // Prevents modifications from getting detected as rename, but allows deletions
                // of the "source" path
                if (changeType == ChangeType.MODIFY) {
                    // Modified files are excluded so an edit in place never shows up as a rename.
                    continue;
                }

                // Only the deletion of targetPath itself stays, so targetPath is the only deleted
                // path the detector can pair with the additions; all additions are kept.
                if (changeType == ChangeType.DELETE &&
                        !Range.of(entry.getOldPath()).equals(targetPath)) {
                    continue;
                }

                entries.add(entry);
            }

            // Uses the single-file limit, which defaults to Integer.MAX_VALUE, and no cancellation
            // checks.
            final RenameResult renames = computeRenames(entries, singleFileLimit, ProgressMonitor2.NONE);
            return renames.getByOldPath(targetPath);
        } catch (final IllegalArgumentException | IOException e) {
            throw new GitException2(e);
        }
    }

    @Nullable
    @SneakyThrows
    public RenameEntry findTargetOf(final ObjectId oldId,
            final ObjectId newId,
            final Range sourcePath) {
        if (!enabled) {
            return null;
        }

        try {
            resetWalk(oldId, newId);

            final List<DiffEntry> entries = new ArrayList<>();
            for (final DiffEntry entry : DiffEntry.scan(walk)) {
                final ChangeType changeType = entry.getChangeType();

                // Prevents modifications from getting detected as rename, but allows additions
                // of the "target" path
                if (changeType == ChangeType.MODIFY) {
                    continue;
                }

                // Only the addition of sourcePath itself stays, so it is the only added path that
                // can be paired; all deletions are kept.
                if (changeType == ChangeType.ADD &&
                        !Range.of(entry.getNewPath()).equals(sourcePath)) {
                    continue;
                }

                entries.add(entry);
            }

            final RenameResult renames = computeRenames(entries, singleFileLimit, ProgressMonitor2.NONE);
            return renames.getByNewPath(sourcePath);
        } catch (final IllegalArgumentException | IOException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    @SneakyThrows
    private RenameResult computeRenames(final List<DiffEntry> entries,
            final int maxAmount,
            @NotNull final ProgressMonitor2 progress) throws IOException {
        final Map<Range, RenameEntry> result = new HashMap<>();
        final long start = System.currentTimeMillis();
        // Clears the entries from the previous call; without this they would be paired again with
        // the new ones.
        detector.reset();
        // Overrides the limit set at creation with the one for this kind of call.
        detector.setRenameLimit(maxAmount);
        detector.addAll(entries);

        final List<DiffEntry> renames;
        try {
            // The monitor reports cancellation when the progress check throws AuthException, and
            // JGit's CancelledException is turned back into AuthException, so callers see the same
            // exception as from the check.
            renames = detector.compute(new CancellationMonitor(progress));
        } catch (final CancelledException exception) {
            throw new AuthException(exception);
        }

        // Over the limit, JGit skips the content comparison and finds only exact matches, so this
        // warning is the only sign that renames of edited files may be missing.
        if (detector.isOverRenameLimit()) {
            log.warn("Rename limit (" + detector.getRenameLimit() + ") exceeded: " +
                    entries.size() + " diff entries.");
        }

        for (final DiffEntry entry : renames) {
            if (log.isDebugEnabled()) {
                log.debug("  " + entry.toString());
            }

            final ChangeType changeType = entry.getChangeType();
            // The detector also returns unpaired additions and deletions; only pairs are kept.
            if (changeType != ChangeType.RENAME &&
                    changeType != ChangeType.COPY) {
                continue;
            }

            final Range oldPath = Range.of(entry.getOldPath());
            final Range newPath = Range.of(entry.getNewPath());
            // Both ids must be complete; Check.notNull rejects a null result.
            final CommitId oldId = IdConverter.toCommitId((ObjectId) Check.notNull(entry.getOldId().toObjectId()));
            final CommitId newId = IdConverter.toCommitId((ObjectId) Check.notNull(entry.getNewId().toObjectId()));
            // If two pairs share a new path, the later one replaces the earlier.
            result.put(newPath, new RenameEntry(oldPath,
                    oldId,
                    newPath,
                    newId,
                    entry.getScore(),
                    changeType == ChangeType.COPY));
        }

        if (log.isDebugEnabled()) {
            long duration = System.currentTimeMillis() - start;
            log.debug(" ... done in " + duration + "ms.");
        }

        return new RenameResult(result);
    }

    /**
     * Old tree first and new tree second, so DiffEntry.scan reports deletions and additions the
     * right way round.
     */
    private void resetWalk(final ObjectId oldId, final ObjectId newId) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Calculating renames for " + oldId + " and " + newId);
        }

        walk.setRecursive(true);
        walk.reset(new ObjectId[] {
                oldId,
                newId });
    }

    /**
     * Builds a detector that reads objects through the repository and takes diff options from its
     * config. Example: a similarity setting of -1 (the default) gives a rename score of 50, while
     * 70 is used as is.
     */
    private static RenameDetector createDetector(final ConfigFiles configFiles,
            final int commitFileLimit) {
        final RenameDetector detector = new RenameDetector(configFiles.newObjectReader(),
                (DiffConfig) configFiles.getConfig().get(DiffConfig.KEY));

        final int similarity = similarityProp.getValue();
        if (similarity >= 0) {
            detector.setRenameScore(similarity);
        } else {
            detector.setRenameScore(50);
        }

        detector.setRenameLimit(commitFileLimit);
        return detector;
    }
}
