package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Git executable the program runs: a configured file, or "git" from the PATH when none is configured. */
public final class RepoLocator implements ProcessRunner2 {

    /** The HOME git is run with (it reads its global config from there); null when it is not set. */
    @Nullable
    public static final String executableHome = System.getenv("HOME"); //NON-NLS

    @Nullable
    private final Path executable;
    private String version;

    private RepoLocator(@Nullable Path executable) {
        this.executable = executable;
    }

    @NotNull
    public static RepoLocator create(@Nullable Path executable) {
        return new RepoLocator(executable);
    }

    @NotNull
    public static GitExecutableProvider getRoot(@NotNull RepoLocator locator) {
        return () -> locator;
    }

    /** The user's global git config file, ~/.gitconfig. */
    @NotNull
    public static Path getUserConfigFile(@NotNull RepoLocator locator) {
        return locator.getEnvironment().getUserHome().toPath().resolve(".gitconfig");
    }

    /** The git executable that runs (the configured one, else the first on the PATH) and the home directory it uses. */
    @NotNull
    public GitExecutableInfo getInfo() {
        File file = executable != null ? executable.toFile() : null;
        String pathVariable = System.getenv("PATH"); //NON-NLS
        if (file == null && pathVariable != null) {
            for (String dir : pathVariable.split(File.pathSeparator)) {
                File candidate = new File(dir, Platform.isWindows() ? "git.exe" : "git"); //NON-NLS
                if (candidate.canExecute()) {
                    file = candidate;
                    break;
                }
            }
        }
        return new GitExecutableInfo(file != null ? file : new File(getCommand()), getEnvironment().getUserHome());
    }

    public boolean isGitConfigured() {
        return executable != null;
    }

    @NotNull
    public String getCommand() {
        return executable != null ? executable.toString() : "git";
    }

    @NotNull
    public ExecutionEnvironment getEnvironment() {
        return new ExecutionEnvironment(Collections.emptyMap(), new File(System.getProperty("user.home")));
    }

    /** The version "git --version" reports (e.g. "2.39.2"), null if git can't be run. */
    @Nullable
    public synchronized String getGitVersion() {
        if (version == null) {
            try {
                Process process = new ProcessBuilder(getCommand(), "--version").redirectErrorStream(true).start();
                String output;
                try (InputStream in = process.getInputStream()) {
                    output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0 || !output.startsWith("git version ")) {
                    return null;
                }
                String rest = output.substring("git version ".length());
                int space = rest.indexOf(' ');
                version = space < 0 ? rest : rest.substring(0, space);
            }
            catch (IOException e) {
                return null;
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return version;
    }

    /**
     * Runs a helper command (e.g. a smudge filter like "git-lfs smudge") in {@code dir}: {@code in} (if any) goes to its
     * stdin, its stdout and stderr to the streams, which are closed at its end; it is ended when {@code cancel} fires. {@code addGitToPath} puts the
     * directory of the configured git executable first on the PATH. Returns the exit code.
     */
    public int run(@NotNull List command, @NotNull Path dir, @NotNull OutputStream out, @NotNull OutputStream err, @Nullable InputStream in,
                   boolean addGitToPath, @NotNull CancelFlag cancel, @NotNull OutputMode mode) throws GitException2 {
        List<String> args = new ArrayList<>();
        for (Object arg : command) {
            args.add(String.valueOf(arg));
        }
        ProcessBuilder builder = new ProcessBuilder(args).directory(dir.toFile());
        Map<String, String> env = builder.environment();
        env.putAll(getEnvironment().getVariables());
        if (addGitToPath && executable != null && executable.getParent() != null) {
            String path = env.get("PATH");
            env.put("PATH", executable.getParent() + (path != null ? File.pathSeparator + path : ""));
        }
        Process process;
        try {
            process = builder.start();
        }
        catch (IOException e) {
            throw new GitException2("Could not run '" + String.join(" ", args) + "': " + e.getMessage(), e);
        }
        Thread stdin = pump(in, process.getOutputStream(), true);
        Thread stdout = pump(process.getInputStream(), out, true);
        Thread stderr = pump(process.getErrorStream(), err, true);
        try {
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (cancel.isCancelled()) {
                    process.destroy();
                }
            }
            stdout.join();
            stderr.join();
            if (stdin != null) {
                stdin.join(1000);
            }
        }
        catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new GitException2("Interrupted while running '" + String.join(" ", args) + "'", e);
        }
        return process.exitValue();
    }

    // copies in to out on a new thread; closes out when done if asked
    @Nullable
    private static Thread pump(@Nullable InputStream in, @NotNull OutputStream out, boolean closeOut) {
        if (in == null) {
            try {
                out.close();
            }
            catch (IOException ignored) {
                // the process has ended
            }
            return null;
        }
        Thread thread = new Thread(() -> {
            try {
                in.transferTo(out);
                out.flush();
            }
            catch (IOException ignored) {
                // the other side closed the stream
            }
            finally {
                if (closeOut) {
                    try {
                        out.close();
                    }
                    catch (IOException ignored) {
                        // the process has ended
                    }
                }
            }
        }, "process-pump");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The version of git, as {@link #getGitVersion()}. */
    @Override
    @Nullable
    public String getOutput() {
        return getGitVersion();
    }

    /** Runs {@code git <command> <args>} in {@code cwd} and returns its exit code. */
    @Override
    public int runProcess(@NotNull String command, @NotNull Path cwd, @Nullable java.util.function.Consumer processStarter, @NotNull OutputStream stdout,
                          @NotNull OutputStream stderr, @NotNull InputStream stdin, boolean englishMessages, @Nullable String outputEncoding,
                          @Nullable CancelFlag cancelFlag, @NotNull ProcessCallback callback, String... args) throws GitException2 {
        List<String> line = new ArrayList<>();
        line.add(getCommand());
        line.add(command);
        Collections.addAll(line, args);
        return run(line, cwd, stdout, stderr, stdin, false, cancelFlag != null ? cancelFlag : CancelFlag.NONE, OutputMode.DEFAULT);
    }

    public boolean isAvailable() {
        return getGitVersion() != null;
    }

    @Override
    public String toString() {
        return getCommand();
    }
}
