/*
 * Callback that runs the wrapped Git operation, with StashOption telling it how to treat local
 * changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface OperationRunner {
    public void runOperation(StashOption option, @NotNull RepoContext4 repository, ProgressMonitor3 progressMonitor, CommandResult progress) throws GitException2;
}
