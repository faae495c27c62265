package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a logger of messages for the user; flags hold the severity in their two lowest bits (0 info, 1 warning, 2 error)
abstract class LoggerBase {

    protected final AppContext context;

    protected LoggerBase(@NotNull AppContext context) {
        this.context = context;
    }

    public abstract void log(@Nullable String source, String title, String message, int flags);
}
