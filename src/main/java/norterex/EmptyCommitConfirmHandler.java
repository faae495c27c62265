/*
 * A task that holds the full state of a pending commit. When executed, it hands all of that state
 * unchanged to its owning CommitAction's finishCommitAfterCheck.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Confirmed to create an empty commit: opens the commit dialog.
 */
final class EmptyCommitConfirmHandler extends AbstractTask {

    private final CommitAction owner;
    /**
     * May be null; it is passed on as is.
     */
    @Nullable
    private final GitFlowContext session;
    private final CommitContents current;
    private final CommitContents transferContents;
    private final boolean disableHooks;
    /**
     * Null when no author was requested; it is passed through unchanged.
     */
    @Nullable
    private final String requestedAuthor;
    private final CommitOptions options;
    private final UiContext ui;

    EmptyCommitConfirmHandler(@NotNull CommitAction owner, @Nullable GitFlowContext session, @NotNull CommitContents current, @NotNull CommitContents transferContents,
                              boolean disableHooks, @Nullable String requestedAuthor, @NotNull CommitOptions options, @NotNull UiContext ui) {
        this.owner = owner;
        this.session = session;
        this.current = current;
        this.transferContents = transferContents;
        this.disableHooks = disableHooks;
        this.requestedAuthor = requestedAuthor;
        this.options = options;
        this.ui = ui;
    }

    @Override
    protected void execute() {
        // Continues the commit with finishCommitAfterCheck; this task does no checking of its own.
        owner.finishCommitAfterCheck(session, current, transferContents, disableHooks, requestedAuthor, options, ui);
    }
}
