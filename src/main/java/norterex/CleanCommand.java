/*
 * Wraps git clean in two modes: a dry run that returns the paths git would remove, and a forced
 * run that deletes them. Both modes build their flags the same way: -X limits the run to ignored
 * files, and -d adds untracked directories.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class CleanCommand extends PathspecCommand {
    public CleanCommand(@org.jetbrains.annotations.NotNull RepoKey repoKey2, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2) {
        super(repoKey2, processRunner2);
    }

    public List dryRun(boolean ignoredOnly, boolean includeDirectories, ProgressMonitor3 monitor3) throws GitException2 {
        List args = buildArgs(ignoredOnly, includeDirectories);
        args.add("--dry-run");
        // The collector wraps the caller's monitor and gathers the paths git reports; that list
        // becomes the result.
        DryRunCollector monitor2 = new DryRunCollector(monitor3);
        execute("clean", args, monitor2);
        return monitor2.paths;
    }

    public void forceClean(boolean ignoredOnly, boolean includeDirectories, ProgressMonitor3 monitor3) throws GitException2 {
        List args = buildArgs(ignoredOnly, includeDirectories);
        args.add("--force");
        execute("clean", args, monitor3);
    }

    @org.jetbrains.annotations.NotNull
    private List buildArgs(boolean ignoredOnly, boolean includeDirectories) {
        List args = new ArrayList();
        if (ignoredOnly) {
            args.add("-X");
        }
        if (includeDirectories) {
            args.add("-d");
        }
        return args;
    }
}
