package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A repository (or submodule) of a Log model, as events about it and refreshes of it name it. */
public interface RepoEvent extends RepoScope {

    /** What happened to the repository. */
    enum Kind {
        ADDED, CHANGED, REMOVED;

        public boolean isRemoval() {
            return this == REMOVED;
        }
    }

    @NotNull
    RepoKey getRepoKey();

    /** The repository as its parent's submodules name it. */
    @NotNull
    RepoKey getRepo();

    /** The repository's root directory. */
    @NotNull
    Path getPath();

    /** The root directory of the outermost repository (the one a Log model is opened for). */
    @NotNull
    Path getRepositoryPath();

    /** The enclosing repository, null for the outermost one. */
    @Nullable
    RepoEvent getParent();

    @NotNull
    Kind getKind();

    /** The name shown for the repository in progress and messages. */
    @NotNull
    String getLabel();

    /** The state of the repository as last scanned. */
    @NotNull
    RepoEventState getSnapshot();

    /** Scans the repository completely, through the store it opens. */
    void scan(@NotNull StoreProvider storeProvider);

    /** Brings what was scanned of the repository up to date. */
    void updateAll();
}
