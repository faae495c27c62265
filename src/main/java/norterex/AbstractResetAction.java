package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the operations that abort the state a repository is in (cherry-picking, reverting, merging, ...).
 * Afterwards a pending history rewrite of the repository is forgotten.
 */
abstract class AbstractResetAction extends SingleRepoOperation {

    private final String opName;
    @Nullable
    private final ConfirmationHandler forces;

    protected AbstractResetAction(@NotNull RepoKey key, @NotNull String opName, @NotNull RepoContext2 repo, @Nullable ConfirmationHandler forces) {
        super(key);
        this.opName = opName;
        this.forces = forces;
    }

    protected abstract void execute(@NotNull RepoContext4 repo, @NotNull GitCommand2 gc, @NotNull CommandResult result) throws GitException2;

    @Nullable
    @Override
    protected final EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        commandCategory.debug(opName.trim() + " " + path);
        execute(environment, task, result);
        if (forces != null) {
            forces.handle(environment.getRepoKey());
        }
        return null;
    }
}
