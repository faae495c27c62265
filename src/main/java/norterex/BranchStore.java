package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Deletes branches: local ones (`git branch -D`) and the local copies of remote ones (`git branch -D -r`). */
public final class BranchStore extends PathspecCommand {

    public BranchStore(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
        super(repoKey, runner);
    }

    public void deleteBranch(@NotNull BranchName branch, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add("-D");
        if (branch.isRemote()) {
            args.add("-r");
        }
        args.add(branch.getName());
        execute("branch", args, monitor);
    }
}
