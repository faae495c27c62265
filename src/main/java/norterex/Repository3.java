package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shows compares for a repository window: two files side by side, in the built-in compare or the configured tool. */
public interface Repository3 {
    /**
     * @param onSaved when not null the right file may be edited; called after the edits were saved
     */
    void showCompare(@NotNull Path left, @NotNull String leftTitle, @NotNull Path right, @NotNull String rightTitle,
                     @Nullable Runnable onSaved, @NotNull UiContext context);
}
