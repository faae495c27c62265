package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /** The drop-down menu of related actions offered beside the action's button; null for none. */
    @Nullable
    public MenuProvider asSubMenu() {
        return null;
    }

    /** Whether the action may start while the window's other work still runs. */
    public boolean isBackgroundTask() {
        return false;
    }

    /** Asks before working on repositories with unresolved conflicts; whether to go on. */
    public static boolean confirm(@NotNull Set repositories, @NotNull String title, @Nullable UiContext ui) {
        for (Object repository : repositories) {
            if (repository instanceof GitFlowContext && ((GitFlowContext) repository).hasConflicts()
                && !MessageBox.confirm("sgConfirmWithConflicts", title, "The repository '" + ((GitFlowContext) repository).getName() //NON-NLS
                        + "' has unresolved conflicts. Do you want to continue anyway?", null, title, false, ui)) {
                return false;
            }
        }
        return true;
    }
}
