/*
 * Runs `git submodule update --init` for a fixed set of submodule paths of one parent repository,
 * as a single-repository operation. The constructor takes the parent from the first submodule and
 * collects every path. executeOnRepository passes all the paths to one process run, then reports
 * the parent as fully changed whether or not the run succeeded.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes and updates submodules to the commits their parent repository records
 * (`git submodule update --init -- <path>`).
 */
final class SubmoduleTask extends SingleRepoOperation {

    /**
     * Paths relative to the parent's root, in the order the submodules were given.
     */
    private final List<Range> paths = new ArrayList<>();

    /** The submodules, all of one parent repository. */
    SubmoduleTask(@NotNull List submodules, @NotNull RepoEnvironment environment) {
        // The parent comes from the first element alone, so an empty list fails here and the other
        // elements are taken to share that repository.
        super(((RefKeyPath) submodules.get(0)).getRepo());
        for (Object submodule : submodules) {
            paths.add(((RefKeyPath) submodule).getRange());
        }
    }

    @Nullable
    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add("update");
        args.add("--init");
        // "--" ends the options so that every following argument is taken as a path; e.g. two
        // paths give "update --init -- libs/a libs/b".
        args.add("--");
        for (Range submodule : paths) {
            args.add(submodule.getPath());
        }
        MonitorStreams streams = new MonitorStreams(task.getMonitor());
        result.setText("Updating submodules");
        try {
            int exitCode = environment.runProcess("submodule", environment.getPath(), null, streams.getStdout(), streams.getStderr(), streams.getStdin(), true, null, cancelFlag,
                                                  task.getMonitor(), args.toArray(new String[0]));
            if (exitCode != 0) {
                // A non-zero exit becomes an exception carrying the code, and the finally block
                // still runs the refresh after it.
                throw new GitException2("git submodule update failed (exit code " + exitCode + ").");
            }
        } finally {
            // In finally so the parent's tree state is refreshed even after a failure or
            // cancellation, since some submodules may already have been checked out.
            listener.notifyChanged(path, TreeNode.FULL, true);
        }
        // No follow-up task runs on the event thread.
        return null;
    }
}
