/*
 * Builds an immutable snapshot of a rebase from the state files in the git directory. Without
 * rebase-merge, it is rebasing only if rebase-apply exists, with no commit or step known. With
 * rebase-merge, a split marker wins; otherwise stopped-sha gives the commit and the last line of
 * "done" chooses edit or pick.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a rebase in progress stands: the commit it stopped at and why (see {@link RebaseStepType}).
 */
public final class RebaseStatus {

    private final boolean rebasing;
    @Nullable
    private final CommitId commit;
    @Nullable
    private final RebaseStepType stepType;

    public RebaseStatus(boolean rebasing, @Nullable CommitId commit, @Nullable RebaseStepType stepType) {
        this.rebasing = rebasing;
        this.commit = commit;
        this.stepType = stepType;
    }

    /** Reads the rebase directories of the git directory. */
    @NotNull
    public static RebaseStatus read(@NotNull Path gitDir) {
        Path merge = gitDir.resolve("rebase-merge");
        if (!Files.isDirectory(merge)) {
            // Example: only rebase-apply present gives rebasing true, commit null, stepType null.
            return new RebaseStatus(Files.isDirectory(gitDir.resolve("rebase-apply")), null, null);
        }
        // Checked before "done", so a split is reported even when the last done step is an edit.
        String split = RebaseState.readLine(merge.resolve(FileOps.SPLIT_MARKER));
        if (split != null) {
            return new RebaseStatus(true, new CommitId(split), RebaseStepType.split);
        }
        String stopped = RebaseState.readLine(merge.resolve("stopped-sha"));
        // A missing stopped-sha leaves the commit null, but a step type is still chosen.
        return new RebaseStatus(true, stopped != null ? new CommitId(stopped) : null, lastStepIsEdit(merge) ? RebaseStepType.edit : RebaseStepType.pick);
    }

    private static boolean lastStepIsEdit(@NotNull Path rebaseDir) {
        // readLine trims, so a trailing newline leaves no empty last line; a missing or blank file
        // counts as pick.
        String done = RebaseState.readLine(rebaseDir.resolve("done"));
        if (done == null) {
            return false;
        }
        List<String> lines = java.util.Arrays.asList(done.split("\n"));
        // Example: "pick a1\nedit b2" gives "edit b2", an edit step; the short form "e b2" counts
        // too.
        String last = lines.get(lines.size() - 1).trim();
        return last.startsWith("edit ") || last.startsWith("e ");
    }

    public boolean isRebasing() {
        return rebasing;
    }

    /** The commit the rebase stopped at (the one being modified or split). */
    @Nullable
    public CommitId getCommit() {
        return commit;
    }

    @Nullable
    public RebaseStepType getStepType() {
        return stepType;
    }
}
