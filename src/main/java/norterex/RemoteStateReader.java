package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads which remotes have a known default branch, and updates that branch from the remote after a fetch. */
final class RemoteStateReader {
    private final RepoContext4 context;

    RemoteStateReader(@NotNull RepoContext4 context) {
        this.context = context;
    }

    /** Null when the repository has no remote branches at all. */
    @Nullable
    RemoteState read() throws GitException2 {
        try {
            Set<RemoteName> names = new HashSet<>();
            boolean any = false;
            for (Ref ref : context.getRepoConfig().getRepository().getRefDatabase().getRefsByPrefix(Constants.R_REMOTES)) {
                any = true;
                String name = ref.getName().substring(Constants.R_REMOTES.length());
                if (ref.isSymbolic() && name.endsWith("/" + Constants.HEAD)) {
                    names.add(new RemoteName(name.substring(0, name.length() - Constants.HEAD.length() - 1)));
                }
            }
            return any ? new RemoteState(names) : null;
        } catch (IOException e) {
            throw new GitException2("Could not read the remote branches of " + context.getRepoKey().getName() + ".", e);
        }
    }

    /** Sets `refs/remotes/<remote>/HEAD` to the remote's current default branch (`git remote set-head <remote> --auto`). */
    static void update(@NotNull BranchHandle remote, @NotNull RepoContext4 context, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        new Remote(context.getRepoKey(), context).run(monitor, "set-head", remote.getRemoteName(), "--auto");
    }

    private static final class Remote extends PathspecCommand {
        Remote(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
            super(repoKey, runner);
        }

        void run(@NotNull ProgressMonitor3 monitor, @NotNull String... args) throws GitException2 {
            execute("remote", new ArrayList<>(Arrays.asList(args)), monitor);
        }
    }
}
