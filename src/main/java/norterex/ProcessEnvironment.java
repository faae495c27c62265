/*
 * Holds the environment variables and working directory of a process as a read-only value.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The environment variables and working directory a process was started with. */
public final class ProcessEnvironment {
    private final Map<String, String> variables;
    @Nullable
    private final Path workDir;

    public ProcessEnvironment(@NotNull Map<String, String> variables, @Nullable Path workDir) {
        // Wraps rather than copies: callers of getVariables cannot change the map, but later
        // changes to the passed map still show through.
        this.variables = Collections.unmodifiableMap(variables);
        this.workDir = workDir;
    }

    @NotNull
    public Map<String, String> getVariables() {
        return variables;
    }

    @Nullable
    public Path getWorkDir() {
        return workDir;
    }
}
