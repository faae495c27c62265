/*
 * Supplies command servers that run the git of a given installation directory, each through a new
 * GitProcessRunner sharing this runner's TaskRunner.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the application's server runner: a command server runs the git of the installation ("<dir>/bin/git", else "<dir>/git")
public final class GitServerRunner extends ServerRunner {

    private final TaskRunner taskRunner;

    public GitServerRunner(@NotNull TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Override
    @NotNull
    public CancelFlag getCancelToken() {
        // Always the same flag object that never signals a cancel.
        return CancelFlag.NONE;
    }

    @Override
    @NotNull
    public CommandServer createServer(@NotNull Path gitInstallDir, @Nullable CommandCustomizer customizer, @Nullable TempFileFactory tempFiles) {
        // The executable is looked for at <dir>/bin/git first (git.exe on Windows); if that is not
        // a regular file, <dir>/git is used without checking that it exists.
        String name = Platform.isWindows() ? "git.exe" : "git";
        Path executable = gitInstallDir.resolve("bin").resolve(name);
        if (!Files.isRegularFile(executable)) {
            executable = gitInstallDir.resolve(name);
        }
        return new CommandServer(new GitProcessRunner(executable, taskRunner), customizer, tempFiles);
    }
}
