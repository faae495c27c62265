package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Adds what a started hg/git process needs to reach back to the program (credential helpers, their environment
 * variables and configuration) and removes it afterwards. The default methods add nothing.
 */
public interface Injector {

    /** The cancel flag the command should poll. */
    @NotNull
    default CancelFlag adaptCancelFlag(@NotNull CancelFlag cancelFlag) {
        return cancelFlag;
    }

    /** Whether the process asked the program for something (e.g. credentials). */
    default boolean wasUsed() {
        return false;
    }

    /** Adds environment variables ({@code String} to {@code String}) of the process. */
    default void addEnvironment(@NotNull Map env) {
    }

    /** Adds configuration entries ("section.key" to value) of the process. */
    default void addConfiguration(@NotNull Map config) {
    }

    default void onStart(@NotNull List command, Path workDir, @NotNull KillableProcess process) {
    }

    /** Removes what was set up, once the process has ended. */
    default void cleanup(@NotNull ProcessEnvironment env) throws GitException2 {
    }

    default void dispose() {
    }
}
