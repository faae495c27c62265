package norterex;

import org.jetbrains.annotations.NotNull;

/** Told when a file of a repository was changed from a compare (edits saved), so that its state is refreshed. */
public interface ChangeListener {
    void fileChanged(@NotNull RepoKey repository, @NotNull Range path);
}
