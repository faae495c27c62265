/*
 * Wraps another process runner: every runProcess call passes its arguments through the optional
 * customizer and forwards them with all other parameters unchanged, while getOutput goes straight
 * to the wrapped runner. The temp-file factory is only held here for callers to fetch.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the git of one installation, ready to run commands: each command's arguments pass the customizer first
public final class CommandServer implements ProcessRunner2 {

    private final ProcessRunner2 runner;
    @Nullable
    private final CommandCustomizer customizer;
    @Nullable
    private final TempFileFactory tempFiles;

    public CommandServer(@NotNull ProcessRunner2 runner, @Nullable CommandCustomizer customizer, @Nullable TempFileFactory tempFiles) {
        this.runner = runner;
        this.customizer = customizer;
        this.tempFiles = tempFiles;
    }

    // where the commands of this server write their temporary files (path lists for --pathspec-from-file)
    @Nullable
    public TempFileFactory getTempFiles() {
        return tempFiles;
    }

    @Override
    @Nullable
    public String getOutput() throws AuthException, StorageException {
        return runner.getOutput();
    }

    @Override
    public int runProcess(@NotNull String logPrefix, @NotNull Path cwd, @Nullable Consumer processStarter, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, boolean langC, @Nullable String gitTraceKey, @Nullable CancelFlag cancelFlag, @NotNull ProcessCallback callback, String... args) throws GitException2 {
        // With no customizer the arguments pass as given; otherwise the customizer's array
        // replaces them whole, so it may add, drop or reorder arguments.
        String[] commandArgs = customizer != null ? customizer.customize(args) : args;
        return runner.runProcess(logPrefix, cwd, processStarter, stdout, stderr, stdin, langC, gitTraceKey, cancelFlag, callback, commandArgs);
    }
}
