package norterex;

import org.jetbrains.annotations.NotNull;

/** Base of the commands that read or write the refs and configuration of an opened repository. */
public abstract class ConfigCommandBase {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.operation.config");

    private final RepoConfig config;

    protected ConfigCommandBase(@NotNull RepoConfig config) {
        this.config = config;
    }

    @NotNull
    protected final RepoConfig getConfig() {
        return config;
    }
}
