package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command on one repository (rebase and its steps): first checked, then executed in the background.
 */
abstract class RepoCommand extends SingleRepoOperation {

    protected static final Logger logger = LoggerFactory.getLogger("norterex.rebase");

    @Nullable
    protected final RepoContext2 context;

    protected RepoCommand(@NotNull RepoKey repoKey, @Nullable RepoContext2 context) {
        super(repoKey);
        this.context = context;
    }

    /** Checks whether the command can run; returns what to show the user instead, or null to go on. */
    @Nullable
    protected EdtTask prepare(@NotNull RefKeyPath refPath, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
        return null;
    }

    /** Runs the command; false if it stopped early and left the repository for the user to go on. */
    protected abstract boolean execute(@NotNull RefKeyPath refPath, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandResult result) throws GitException2;

    /** How the command's output is presented; null to leave it to the output rules. */
    @Nullable
    public ResultHandler createHandler(@NotNull QueryContext context) {
        return null;
    }

    @Nullable
    @Override
    protected final EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        EdtTask refusal = prepare(path, environment, task, listener, result, cancelFlag);
        if (refusal != null) {
            return refusal;
        }
        if (!execute(path, environment, task, result)) {
            logger.info("Stopped: " + path);
        }
        return null;
    }
}
