/*
 * Runs git bisect reset as a process in the repository's folder, streaming its output to the
 * task's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ends a bisect and checks out the branch or commit from before it: git bisect reset.
 */
final class AbortBisectAction extends SingleRepoOperation {

    AbortBisectAction(@NotNull GitFlowContext key) {
        super(key);
    }

    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        MonitorStreams streams = new MonitorStreams(task.getMonitor());
        try {
            int exitCode = environment.runProcess("bisect", environment.getPath(), null, streams.getStdout(), streams.getStderr(), streams.getStdin(), true, null, cancelFlag,
                                                  task.getMonitor(), "reset");
            // A non-zero exit code becomes a GitException2.
            if (exitCode != 0) {
                throw new GitException2("git bisect reset failed (exit code " + exitCode + ").");
            }
        } finally {
            // In finally, so the whole tree is marked changed even when the process fails or
            // throws.
            listener.notifyChanged(path, TreeNode.FULL, true);
        }
        // No follow-up task is returned.
        return null;
    }
}
