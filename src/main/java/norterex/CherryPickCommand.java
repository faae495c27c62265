/*
 * Builds and runs a git cherry-pick of one commit through the inherited execute helper, turning
 * the caller's flags into command-line options. abort runs cherry-pick --abort with no exit codes
 * marked as accepted.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CherryPickCommand extends PathspecCommand {
    /** The command's name in menus and progress. */
    public static String getName() {
        return "Cherry-Pick";
    }

    public CherryPickCommand(@org.jetbrains.annotations.NotNull RepoKey repoKey2, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2) {
        super(repoKey2, processRunner2);
    }

    public void cherryPick(CommitId commitId, @Nullable Integer mainline, boolean commit, boolean allowEmpty, boolean appendOrigin, @org.jetbrains.annotations.NotNull Range range, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3) throws GitException2 {
        List args = new ArrayList();
        if (!commit) {
            args.add("--no-commit");
        }
        // --allow-empty is added only when the probed git version for this repository is at least
        // 1.7.11; on older versions, a request to allow empty commits is silently dropped.
        if (allowEmpty && CachedVersionProbe.isAtLeast(getRepositoryName(), "1.7.11")) {
            args.add("--allow-empty");
        }
        if (mainline != null) {
            args.add("--mainline");
            args.add(String.valueOf(mainline.intValue()));
        }
        if (appendOrigin) {
            args.add("-x");
        }
        args.add(commitId.getHash());
        // A non-root range applies the pick with the subtree strategy rooted at the range's path;
        // for example, path lib adds -Xsubtree=lib.
        if (!range.isRoot()) {
            args.add("--strategy=subtree");
            args.add("-Xsubtree=" + range.getPath());
        }
        GitMessageHandler messageHandler = new GitMessageHandler(monitor3, null, true);
        // execute is passed {1} as an extra exit code, and onDone is called on the monitor only
        // when the result equals 1.
        if (execute("cherry-pick", args, messageHandler, true, null, new int[]{1}, null) == 1) {
            monitor3.onDone();
        }
    }

    public void abort(ProgressMonitor3 monitor3) throws GitException2 {
        List args = Collections.singletonList("--abort");
        execute("cherry-pick", args, monitor3, true, null, null, null);
    }
}
