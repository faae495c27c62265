package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of a repository window that works on what the {@link ActionEvent} holds (the selection of the window).
 * The window asks {@link #isVisible} and {@link #isEnabled} when the selection changes and calls {@link #perform}.
 */
public abstract class AbstractAbortAction {
    @NotNull
    protected final RepoEnvironment environment;

    protected AbstractAbortAction(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    public RepoEnvironment getEnvironment() {
        return environment;
    }

    public abstract boolean isEnabled(@NotNull ActionEvent event);

    public abstract void perform(@NotNull ActionEvent event);

    public boolean isVisible(@NotNull ActionEvent event) {
        return true;
    }

    /** Sets text, icon and description of the action that runs this one. */
    public void configure(@NotNull ActionBase action) {
    }

    /** Whether the action may start while the window's other work still runs. */
    public boolean isBackgroundTask() {
        return false;
    }
}
