package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the current branch that has not been pushed yet (so it may still be rewritten).
 */
public interface OutgoingCommitItem {

    @NotNull
    GitFlowContext getRepository();

    @NotNull
    CommitId getCommitId();

    @Nullable
    String getAuthorName();

    @Nullable
    String getAuthorEmail();

    /** The full commit message. */
    @NotNull
    String getMessage();
}
