/*
 * Caches one map of environment variables and hands it out. The map starts from the process
 * environment and, outside Windows, is overlaid with the parsed login-shell values. It is built on
 * the first call to get or whenever reload is true.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The environment processes are started with: on Linux and macOS that of the user's login shell, read once. */
final class EnvironmentProvider {
    private static final Logger log = LoggerFactory.getLogger("env.parser");
    private static Map environment;

    private EnvironmentProvider() {
    }

    @NotNull
    public static synchronized Map get(boolean reload) {
        if (environment == null || reload) {
            environment = read();
        }
        return environment;
    }

    private static Map read() {
        Map result = new HashMap(System.getenv());
        if (!Platform.isWindows()) {
            try {
                // Parsed values replace process-environment entries that have the same key.
                result.putAll(new EnvVarParser(new TaskRunner()).parse());
            } catch (ProcessException e) {
                // On failure, only the process environment is returned.
                log.warn("Could not read the login shell's environment: " + e.getMessage());
            }
        }
        return result;
    }
}
