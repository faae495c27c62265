package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Git executable the program runs: a configured file, or "git" from the PATH when none is configured. */
public final class RepoLocator {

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

    public boolean isAvailable() {
        return getGitVersion() != null;
    }

    @Override
    public String toString() {
        return getCommand();
    }
}
