package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two heads of a merge or rebase in progress (HEAD and MERGE_HEAD or the rebased commit) and the rebase state.
 */
public final class HeadState {

    @Nullable
    private final CommitId firstMergeHead;
    @Nullable
    private final CommitId secondMergeHead;
    @Nullable
    private final RebaseState rebaseState;

    public HeadState(@Nullable CommitId firstMergeHead, @Nullable CommitId secondMergeHead, @Nullable RebaseState rebaseState) {
        this.firstMergeHead = firstMergeHead;
        this.secondMergeHead = secondMergeHead;
        this.rebaseState = rebaseState;
    }

    /** Reads the state from the git directory; HEAD is the resolved commit of HEAD (null on an unborn branch). */
    @NotNull
    public static HeadState read(@NotNull Path gitDir, @Nullable CommitId head) {
        RebaseState rebase = RebaseState.read(gitDir);
        String mergeHead = RebaseState.readLine(gitDir.resolve("MERGE_HEAD"));
        CommitId second = rebase != null ? rebase.getCurrentCommit()
                                         : mergeHead != null ? new CommitId(mergeHead.split("\\s+")[0]) : null;
        return new HeadState(head, second, rebase);
    }

    @Nullable
    public CommitId getFirstMergeHead() {
        return firstMergeHead;
    }

    @Nullable
    public CommitId getSecondMergeHead() {
        return secondMergeHead;
    }

    /** Set while rebasing, null while just merging. */
    @Nullable
    public RebaseState getRebaseState() {
        return rebaseState;
    }
}
