package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The logger provider installed at start: the application's own logger for a name, else the internal-error handler.
 */
final class ContextRegistration implements HostApp {
    private final HostApp app;
    private final Logger handler;

    ContextRegistration(@NotNull HostApp app, @NotNull Logger handler) {
        this.app = app;
        this.handler = handler;
    }

    @NotNull
    @Override
    public Logger getLogger(String name) {
        final Logger logger = app.getLogger(name);
        return logger != null ? logger : handler;
    }
}
