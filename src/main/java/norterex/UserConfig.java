package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The identity settings of a repository (its own configuration over the user's global one) at commit time.
 */
public final class UserConfig {

    @NotNull
    private final ReadableConfig config;

    private UserConfig(@NotNull ReadableConfig config) {
        this.config = config;
    }

    @NotNull
    public static UserConfig of(@NotNull ReadableConfig config) {
        return new UserConfig(config);
    }

    @Nullable
    public String get(@NotNull ConfigKeys key) {
        return key.get(config);
    }
}
