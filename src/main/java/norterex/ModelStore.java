package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the models per repository event.
 */
public interface ModelStore {

    /**
     * Returns the stored model for the given event.
     *
     * @param event a repository event
     * @return the stored model or {@code null} if there is none
     */
    @Nullable
    Commit findModel(@NotNull RepoEvent event);

    /**
     * Replaces {@code oldModel} by {@code newModel} for the given event.
     *
     * @param event    a repository event
     * @param oldModel the model currently stored for the given event
     * @param newModel the new model for the given event
     * @param scanRepo the scanned repository (may be {@code null})
     * @param flowRoot the flow root of {@code scanRepo} (may be {@code null})
     * @return the stored model
     */
    @NotNull
    Commit updateModel(@NotNull RepoEvent event, @NotNull Commit oldModel, @NotNull Commit newModel, @Nullable RepoConfig scanRepo, @Nullable GitFlowContext flowRoot, boolean synchronous);
}
