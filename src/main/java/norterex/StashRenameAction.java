/*
 * Renames a stash by dropping it and storing the same commit again with a new message. It then
 * reports the stash node as changed and returns a result that refreshes the main window. The
 * repository and stash are fixed at construction, while executeOnRepository receives the per-run
 * context, command monitor and listener from its caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashRenameAction
extends SingleRepoOperation {
    private static final Logger log = LoggerFactory.getLogger("norterex.stash");
    private final CommitId stash;
    /**
     * May be null; it is passed to store as given.
     */
    private final String newMessage;

    public StashRenameAction(@Nullable String newMessage, @NotNull RepoKey repoKey, @NotNull CommitId stash) {
        // Java requires the super call first, so the null checks follow it.
        super(repoKey);
        if (repoKey == null) {
            StashRenameAction.throwNullCheckFailure(0);
        }
        if (stash == null) {
            StashRenameAction.throwNullCheckFailure(1);
        }
        this.stash = stash;
        this.newMessage = newMessage;
    }

    @Override
    @Nullable
    protected OperationResult executeOnRepository(@NotNull RefKeyPath refKeyPath, @NotNull RepoContext4 repoContext4, @NotNull GitCommand2 gitCommand2, @NotNull CommandListener2 commandListener2, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag) throws GitException2 {
        if (refKeyPath == null) {
            StashRenameAction.throwNullCheckFailure(2);
        }
        if (repoContext4 == null) {
            StashRenameAction.throwNullCheckFailure(3);
        }
        if (gitCommand2 == null) {
            StashRenameAction.throwNullCheckFailure(4);
        }
        if (commandListener2 == null) {
            StashRenameAction.throwNullCheckFailure(5);
        }
        if (commandResult == null) {
            StashRenameAction.throwNullCheckFailure(6);
        }
        if (cancelFlag == null) {
            StashRenameAction.throwNullCheckFailure(7);
        }
        // Logged before any change is made, so the log shows the attempt even when drop fails.
        log.info("Stash rename " + refKeyPath + " " + this.stash);
        ProgressMonitor3 progressMonitor3 = gitCommand2.getMonitor();
        StashCommand stashCommand = repoContext4.stashCommand();
        // Drop runs before store; if drop throws GitException2, store, the notification and the
        // refresh are all skipped, while an exception from store comes after the drop is already
        // done.
        stashCommand.drop(this.stash, progressMonitor3);
        stashCommand.store(this.stash, this.newMessage, progressMonitor3);
        // Tells the listener that the STASHES node under refKeyPath changed.
        commandListener2.notifyChanged(refKeyPath, TreeNode.STASHES, false);
        return ui -> MainWindow.of(ui.getShell()).getRefresher().refreshAll(); // the Branches view lists the new name
    }

    /**
     * Translates the call-site index into the argument text of the message and always throws
     * IllegalArgumentException.
     */
    private static void throwNullCheckFailure(int index) {
        String message = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (index) {
            case 1: 
            case 4: {
                args[0] = "2";
                break;
            }
            case 2: {
                args[0] = "0";
                break;
            }
            case 5: {
                args[0] = "3";
                break;
            }
            case 6: {
                args[0] = "4";
                break;
            }
            case 7: {
                args[0] = "5";
                break;
            }
            default: {
                args[0] = "1";
            }
        }
        String text = String.format(message, args);
        throw new IllegalArgumentException(text);
    }
}
