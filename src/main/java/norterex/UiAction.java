package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a background task hands back to be run on the UI thread (a dialog, a message, an update of the view).
 */
@FunctionalInterface
public interface UiAction {
    void run(@NotNull UiContext ui);
}
