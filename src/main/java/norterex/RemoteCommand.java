/*
 * Each method turns one remote change into a single `git remote` call in the repository given at
 * construction. It builds the subcommand's arguments in git's order and hands them, with the
 * monitor, to the inherited execute, so a failing call comes back as GitException2.
 * RemotePropertiesFactory uses setUrl for both the fetch and the push URL.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** `git remote`: adds, changes the URL of, renames and removes a remote (with its remote-tracking branches). */
public final class RemoteCommand extends GitCommand3 {
    public RemoteCommand(@NotNull Path repoPath, @NotNull ProcessRunner2 runner) {
        super(repoPath, runner);
    }

    public void add(@NotNull String name, @NotNull String url, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        execute("remote", List.of("add", name, url), monitor);
    }

    /**
     * With push true, git's --push flag makes the call change the remote's push URL instead of the
     * URL it fetches from.
     */
    public void setUrl(@NotNull String name, @NotNull String url, boolean push, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        // A mutable copy is needed because List.of is immutable and the optional flag is appended;
        // the flag goes ahead of the name and URL, as in git's usage.
        final List<String> args = new ArrayList<>(List.of("set-url"));
        if (push) {
            args.add("--push");
        }
        args.add(name);
        args.add(url);
        execute("remote", args, monitor);
    }

    public void rename(@NotNull String oldName, @NotNull String newName, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        execute("remote", List.of("rename", oldName, newName), monitor);
    }

    public void remove(@NotNull String name, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        execute("remote", List.of("remove", name), monitor);
    }
}
