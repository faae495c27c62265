/*
 * Declares the repository operations as blocking calls that report failure with GitException2:
 * change checks, checkout, merges, fetch, rebase and branch and tag edits. Most take a
 * ProgressMonitor3, several also a CommandResult. runGitFlowOperation wraps a GitFlowAction with
 * optional stashing and needs an ErrorHandler and a UiContext for that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The repository operations Git-Flow's start and finish steps are made of. */
public interface GitFlowOps {
    LocationSupport getLocation();

    boolean hasChanges() throws GitException2;

    boolean hasDirtyChanges() throws GitException2;

    boolean hasUncommittedChanges() throws GitException2;

    void checkout(@NotNull BranchHandle handle, @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2;

    /**
     * fastForward and commit choose between fast-forward and merge-commit behaviour; the message
     * may be null.
     */
    void mergeBranch(@NotNull Branch branch, @Nullable String message, boolean fastForward, boolean commit, @NotNull CommandListener2 listener,
                     @NotNull ProgressMonitor3 monitor, CommandResult result) throws GitException2;

    /**
     * Credentials may be null.
     */
    void fetch(@NotNull String remote, @Nullable Credentials2 credentials, @NotNull ProgressMonitor3 monitor, CommandResult result) throws GitException2;

    void rebase(@NotNull Branch branch, boolean force, boolean keepBranch, boolean keepHistory, @Nullable String message,
                @NotNull ProgressMonitor3 monitor) throws GitException2;

    void deleteBranch(@NotNull Branch branch, @NotNull ProgressMonitor3 monitor) throws GitException2;

    /**
     * Either sourceBranch or commit may be null; this is the only operation that takes a
     * CancelFlag.
     */
    void moveBranch(@Nullable Branch sourceBranch, @Nullable CommitId commit, @NotNull Branch targetBranch, boolean force,
                    @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;

    /**
     * startBranch may be null; checkout selects whether the new branch also becomes the current
     * one.
     */
    void createBranch(@NotNull BranchName name, @Nullable Branch startBranch, boolean checkout, @NotNull ProgressMonitor3 monitor) throws GitException2;

    void removeBranch(@NotNull BranchName name, @NotNull ProgressMonitor3 monitor) throws GitException2;

    /**
     * Tags the tip of branch; force allows an existing tag name, and message may be null.
     */
    void tagRevision(@NotNull String tagName, @NotNull Branch branch, boolean force, @Nullable String message,
                     @NotNull ProgressMonitor3 monitor) throws GitException2;

    void renameBranch(@NotNull BranchName oldName, @NotNull BranchName newName, @NotNull ProgressMonitor3 monitor) throws GitException2;

    void mergeInto(@NotNull BranchName name, @NotNull CommitId commit, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2;

    void mergeBranches(@NotNull BranchName source, @NotNull BranchName target, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2;

    /** Runs {@code action}, stashing local changes before and restoring them after when {@code stash}. */
    void runGitFlowOperation(@NotNull GitFlowAction action, @NotNull String title, boolean stash, @NotNull ProgressMonitor3 monitor,
                             @NotNull CommandResult result, @NotNull ErrorHandler errorHandler, @NotNull UiContext uiContext) throws GitException2;

    /**
     * The only operation that takes a CommandListener2 alongside the monitor.
     */
    void initialize(@NotNull CommandListener2 listener, @NotNull ProgressMonitor3 monitor) throws GitException2;
}
