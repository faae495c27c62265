/*
 * Runs background work on one repository as a command. getCommandNames names the command by the
 * repository's path, and perform logs the call, delegates to execute with the result and cancel
 * flag, and returns null.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Background work on one repository, run as a command (see {@link AbortMarker#run}) under its name. */
public abstract class AbstractTask2 implements CommandProvider {
    @NotNull
    protected final RepoKey repoKey;
    @NotNull
    protected final String name;

    protected AbstractTask2(@NotNull RepoKey repoKey, @NotNull String name) {
        this.repoKey = repoKey;
        this.name = name;
    }

    protected abstract void execute(@NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2;

    @Override
    @NotNull
    public Set getCommandNames() {
        // The single command name is the repository's path.
        return Collections.singleton(repoKey.getPath());
    }

    @Override
    @Nullable
    public EdtTask perform(@NotNull Object environment, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                           @NotNull CommandResult result, @NotNull CancelFlag flag) throws GitException2 {
        commandCategory.info("Performing " + name + " for " + repoKey);
        // A GitException2 from execute propagates to the caller of perform.
        execute(result, flag);
        return null;
    }
}
