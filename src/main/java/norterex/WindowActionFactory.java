package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the actions that open windows.
 */
public interface WindowActionFactory {
    /**
     * Each call returns an action that is never null.
     */
    @NotNull
    ActionBase createNewWindowAction();

    @NotNull
    ActionBase createMainWindowAction();

    @NotNull
    ActionBase createLogWindowAction();
}
