/*
 * Runs after the user agrees that files marked for removal are committed along with every staged
 * change. It commits through the commit action, using the given context or else the first
 * collected file's repository, and passes null as the second argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Confirmed that files marked for removal are committed with all staged changes: commits the repository root.
 */
final class RemovalConfirmHandler extends AbstractTask {

    private final CommitAction owner;
    private final RemovalCollector removals;
    @Nullable
    private final GitFlowContext session;
    private final UiContext ui;

    RemovalConfirmHandler(@NotNull CommitAction owner, @NotNull RemovalCollector removals, @NotNull CommitContents transfer, @Nullable GitFlowContext session, @NotNull UiContext ui) {
        this.owner = owner;
        this.removals = removals;
        this.session = session;
        this.ui = ui;
    }

    @Override
    protected void execute() {
        // Without a session this needs at least one collected file, because get(0) throws on an
        // empty list.
        GitFlowContext repository = session != null ? session : removals.getFiles().get(0).getRepository();
        owner.commitWithMessage(repository, null, ui);
    }
}
