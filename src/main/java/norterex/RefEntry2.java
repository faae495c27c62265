/*
 * An immutable value that its caller fills in once. No field is checked or derived here, so the
 * names and counts are only as consistent as the code that builds them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tracking state of a local branch in the commit net: its upstream/push/remote branches and how far ahead/behind it is. */
public final class RefEntry2 {
    private final BranchName upstream;
    private final BranchName pushBranch;
    private final BranchName remoteBranch;
    private final CommitId localRef;
    /**
     * Both counts are stored as given; nothing here checks that they are non-negative.
     */
    private final int ahead;
    private final int behind;
    private final BranchName rebaseTarget;

    /**
     * Only localRef is marked not-null; each branch name may be null when the branch has no such
     * relation, and its getter then returns null.
     */
    public RefEntry2(@Nullable BranchName upstream, @Nullable BranchName pushBranch, @Nullable BranchName remoteBranch, @NotNull CommitId localRef, int ahead, int behind, @Nullable BranchName rebaseTarget) {
        this.upstream = upstream;
        this.pushBranch = pushBranch;
        this.remoteBranch = remoteBranch;
        this.localRef = localRef;
        this.ahead = ahead;
        this.behind = behind;
        this.rebaseTarget = rebaseTarget;
    }

    @Nullable
    public BranchName getUpstream() {
        return upstream;
    }

    @Nullable
    public BranchName getPushBranch() {
        return pushBranch;
    }

    @Nullable
    public BranchName getRemoteBranch() {
        return remoteBranch;
    }

    @NotNull
    public CommitId getLocalRef() {
        return localRef;
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    @Nullable
    public BranchName getRebaseTarget() {
        return rebaseTarget;
    }
}
