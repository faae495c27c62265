package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The environment git processes run in: extra environment variables and the user's home directory. */
public final class ExecutionEnvironment {
    private final @NotNull Map<String, String> variables;
    private final @NotNull File userHome;

    public ExecutionEnvironment(@NotNull Map<String, String> variables, @NotNull File userHome) {
        this.variables = Collections.unmodifiableMap(variables);
        this.userHome = userHome;
    }

    public @NotNull Map<String, String> getVariables() {
        return variables;
    }

    public @NotNull File getUserHome() {
        return userHome;
    }
}
