package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** {@code git lfs <args>} in a repository, through the program's git runner (the output goes to the monitor). */
final class LfsCommand extends GitCommand3 {
    LfsCommand(@NotNull RepoContext4 env) {
        super(env.getPath(), env);
    }

    void run(@NotNull List<String> args, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        execute("lfs", args, monitor);
    }
}
