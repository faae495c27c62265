package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** `git fetch` from one remote. */
public final class RemoteFetchCommand extends PathspecCommand {

    public RemoteFetchCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner) {
        super(repoKey, processRunner);
    }

    /**
     * Fetches from the remote.
     *
     * @param refSpecs what to fetch ({@link RefSpec}s or refspec strings), null for the remote's configured refspecs
     * @param prune    remove remote branches that no longer exist on the remote
     * @param force    update remote branches even when that is no fast-forward
     * @param tags     fetch all tags of the remote
     * @param depth    deepen a shallow clone by that many commits, 0 for a full fetch
     */
    public void fetch(@NotNull BranchHandle remote, @Nullable List refSpecs, boolean prune, boolean force, boolean tags, int depth,
                      @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2 {
        List<String> options = new ArrayList<>();
        // git writes progress lines only to a terminal unless asked; the ProgressLineTracker below
        // needs them on the piped output.
        options.add("--progress");
        if (prune) {
            options.add("--prune");
        }
        if (force) {
            options.add("--force");
        }
        if (tags) {
            options.add("--tags");
        }
        // Zero or a negative depth adds no option, so the fetch is a full one.
        if (depth > 0) {
            options.add("--deepen=" + depth);
        }
        // git fetch takes the remote first and the refspecs after it, so the name must precede
        // them.
        options.add(remote.getRemoteName());
        options.addAll(PushSupport.toRefSpecs(refSpecs));
        result.setText("Fetching from " + remote.getName());
        execute("fetch", options, monitor, true, null, null,
                new ProgressLineTracker(result, "Counting objects: ", "Compressing objects: ", "Receiving objects: ", "Resolving deltas: "));
    }
}
