/*
 * Renames a tracked path with git mv, resolving both Range arguments to paths first. When both
 * resolve to the same path, a directory is moved out to a fresh temporary name and back, while a
 * file is moved with --force. If git mv exits with 128 and the handler has no error message, the
 * move falls back to Files.move.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RenameCommand
        extends PathspecCommand {
    public RenameCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner) {
        super(repoKey, processRunner);
    }

    public void rename(Range fromRepoPath, Range toRepoPath, @NotNull ProgressMonitor3 progressMonitor)
            throws GitException2 {
        Path source = this.resolvePath(fromRepoPath);
        Path path2 = this.resolvePath(toRepoPath);
        ArrayList<String> arrayList = new ArrayList<String>();
        if (source.equals(path2)) {
            if (Files.isDirectory(source)) {
                // Renaming a directory to the same path: move via a temporary name.
                Path path3;
                try {
                    // A temp file is created in the same parent and then deleted, leaving only its
                    // unique name as the intermediate target.
                    path3 = ProcessUtils.createTempFile("rename", null, source.getParent());
                } catch (IOException iOException) {
                    throw new GitException2("Failed to create temp file.");
                }
                if (!PathUtils.deleteFile(path3)) {
                    throw new GitException2("Failed to delete temp file '" + PathUtils.toDisplayString(path3) + "'.");
                }
                // move appends both paths to the list it is given, so the list is cleared before
                // the second move; without that, the second git mv would also carry the first
                // pair.
                this.move(source, path3, progressMonitor, arrayList);
                arrayList.clear();
                this.move(path3, path2, progressMonitor, arrayList);
                return;
            }
            arrayList.add("--force");
        }
        this.move(source, path2, progressMonitor, arrayList);
    }

    private void move(Path fromRepoPath, Path toRepoPath, @NotNull ProgressMonitor3 progressMonitor, List options) throws GitException2 {
        String string = "mv";
        options.add(PathUtils.toDisplayString(fromRepoPath));
        options.add(PathUtils.toDisplayString(toRepoPath));
        RenameErrorHandler gitMessageHandler = new RenameErrorHandler(this, progressMonitor, null, false);
        // Exit 128 is accepted besides 0, so a refusal from git mv can be inspected instead of
        // throwing at once.
        int n = this.execute("mv", options, gitMessageHandler, false, null, new int[]{128}, null);
        if (n == 0) {
            return;
        }
        String string2 = gitMessageHandler.getErrorMessage(n);
        if (string2 != null) {
            throw gitMessageHandler.createException("mv", n);
        }
        // Only reached for exit 128 with no error message; the path is then moved on disk without
        // git.
        try {
            Files.move(fromRepoPath, toRepoPath);
        } catch (IOException iOException) {
            throw new GitException2(iOException);
        }
    }
}
