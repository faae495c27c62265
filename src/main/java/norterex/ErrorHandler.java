package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an operation that may have to stash local changes first finds the user's stash settings.
 */
public interface ErrorHandler {
    @NotNull
    StashSettings getSettings();
}
