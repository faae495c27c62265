/*
 * Runs git pack-refs, adding --all when asked, through the monitor-only execute overload, so any
 * non-zero exit code throws.
 */
package norterex;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PackRefsCommand
        extends PathspecCommand {
    public PackRefsCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner) {
        super(repoKey, processRunner);
    }

    public void packRefs(boolean all, @NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
        ArrayList<String> options = new ArrayList<String>();
        if (all) {
            options.add("--all");
        }
        this.execute("pack-refs", options, progressMonitor);
    }
}
