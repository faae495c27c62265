package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Drag and drop of a branch onto HEAD in the Log: merges it with the subtree strategy.
 */
final class MergeSubtreeOperation extends AbstractDropOperation {

    private final GerritJobContext dragged;

    MergeSubtreeOperation(@NotNull DropHandler handler, @NotNull String title, @NotNull String description, @NotNull RepoKey repoKey, @NotNull RepoEnvironment environment,
                          @NotNull GerritJobContext dragged) {
        super(title, description, repoKey, environment);
        this.dragged = dragged;
    }

    @NotNull
    @Override
    protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
        return new MergeOperation.MergeJob(repoKey, dragged.getRepository(), true);
    }
}
