/*
 * Receives one missing and one untracked change together with an integer score.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RenameHandler {
    void handleRename(@NotNull ChangeEntry missingChange, @NotNull ChangeEntry untrackedChange, int score);
}
