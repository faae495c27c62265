package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A git config file or value that cannot be read or parsed. */
public class ConfigException extends RuntimeException {
    public ConfigException(@NotNull String message) {
        super(message);
    }

    public ConfigException(@NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
