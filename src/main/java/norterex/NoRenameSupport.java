/*
 * Rename support for setups without Git: every pair is reported as no rename, and the given
 * environment is returned as is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation which always answers false.
 */
public final class NoRenameSupport implements RenameSupport {
    private final ExecutionEnvironment environment;

    public NoRenameSupport(final ExecutionEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public boolean isRename(@NotNull final ConfigFiles configFiles,
            @NotNull final String oldPath,
            @NotNull final String newPath,
            final boolean onlyRenames) {
        return false;
    }

    @Override
    public ExecutionEnvironment getEnvironment() {
        return environment;
    }
}
