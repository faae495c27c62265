/*
 * Runs git clone with verbose progress, adding options for hard links, shallow depth and a chosen
 * branch. On Windows it rewrites UNC and drive-letter paths before the source and target directory
 * are appended last. The static boolean preference behind --no-hardlinks is read again on every
 * clone call.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class CloneCommand extends GitCommand3 {
    /**
     * Defaults to false and needs no restart, so a changed value applies to the next clone.
     */
    private static final BooleanProp noHardLinks = new @QPropDescB(key = "core.clone.noHardLinks", def = false, needsRestart = false, desc = "If you are encountering problems when cloning a local repository to\\/from a mapped network drive, it may be necessary to add `--no-hardlinks` for `git clone`. To achieve that, set this option to `true`. Do not forget to reset the option, once you have cloned successfully.") NoHardLinksProperty();

    public CloneCommand(@org.jetbrains.annotations.NotNull Path repoPath, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2) {
        super(repoPath, processRunner2);
    }

    public void clone(CloneSource source, @Nullable BranchName branch, int depth, Path cloneDirectory, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3, @org.jetbrains.annotations.NotNull CommandResult commandResult2, CancelFlag cancelFlag) throws GitException2 {
        // The operation is marked cancellable before the run, because the same flag is handed to
        // execute.
        cancelFlag.setCancellable(true);
        String source2 = source.getLocation(true);
        String cloneDirectory2 = PathUtils.toPathString(cloneDirectory);
        List args = new ArrayList();
        args.add("-v");
        args.add("--progress");
        if (noHardLinks.getValue()) {
            args.add("--no-hardlinks");
        }
        // A depth of zero or below gives a full clone; a depth of 1 adds --depth 1.
        if (depth > 0) {
            args.add("--depth");
            args.add(Integer.toString(depth));
        }
        if (branch != null) {
            args.add("--branch");
            args.add(branch.getName());
        }
        if (Platform.isWindows()) {
            // UNC paths that begin with two backslashes get forward slashes; for example,
            // \\server\share becomes //server/share.
            if (source2.startsWith("\\\\")) {
                source2 = source2.replace("\\", "/");
            }
            if (cloneDirectory2.startsWith("\\\\")) {
                cloneDirectory2 = cloneDirectory2.replace("\\", "/");
            } else if (cloneDirectory2.length() > 2) {
                char l0 = cloneDirectory2.charAt(0);
                char l1 = cloneDirectory2.charAt(1);
                if (l0 >= 'a' && l0 <= 'z' && l1 == ':') {
                    cloneDirectory2 = Character.toUpperCase(l0) + cloneDirectory2.substring(1);
                }
            }
        }
        args.add(source2);
        args.add(cloneDirectory2);
        execute("clone", args, monitor3, true, null, cancelFlag, CommandResultAdapter.adapt(commandResult2));
    }
}
