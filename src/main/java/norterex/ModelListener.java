package norterex;

import org.jetbrains.annotations.NotNull;

/** Told of each change of a repository model (the repository or one of its submodules), so it can reload what it touches. */
public interface ModelListener {

    void handleEvent(@NotNull RepoModel model, @NotNull RepoEvent event);
}
