/*
 * Adapts a main window to RepositoryList and BackgroundFetchState for the background fetch. The
 * repository set holds the window's current repository or nothing, wrapped in OpenRepository,
 * whose answers are fixed except its name and the check for a .git entry. Auto-fetch follows the
 * background.fetch setting, whose fallback is read from the window's view settings on each call;
 * paused is always false and online always true.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository open in a main window, for its background fetch and poll; they run while the setting `background.fetch` is on
 * (a system property or norterex.properties, else "Detect remote changes" of the Background Commands page).
 */
public final class OpenRepositories implements RepositoryList, BackgroundFetchState {
    private final MainWindow window;

    public OpenRepositories(@NotNull MainWindow window) {
        this.window = window;
    }

    @NotNull
    @Override
    public Set<RepoRef2> getRepositories() {
        final RepoKey key = window.getRepoKey();
        // Each call builds a new OpenRepository; because it compares by path, two calls for the
        // same repository give equal sets.
        return key == null ? Collections.emptySet() : Collections.singleton(new OpenRepository(key.getPath()));
    }

    @Override
    public boolean isAutoFetchEnabled() {
        // The second argument is the fallback, taken from the window's current view settings each
        // time the state is asked for.
        return Settings.getBoolean("background.fetch", new CommandSettings(new SettingsStore(window.getViewSettings())).getRemoteChanges());
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    static final class OpenRepository implements RepoRef2 {
        private final Path path;

        OpenRepository(@NotNull Path path) {
            this.path = path;
        }

        @NotNull
        @Override
        public Path getPath() {
            return path;
        }

        @NotNull
        @Override
        public String getName() {
            return path.getFileName().toString();
        }

        @Override
        public boolean isGitRepo() {
            // Files.exists is true whether .git is a directory or a file, so a path whose .git is
            // a file also counts as a repository.
            return Files.exists(path.resolve(".git"));
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isPollOnly() {
            return false;
        }

        @Override
        public boolean isFetchable() {
            // Fetchable exactly when the .git check above succeeds.
            return isGitRepo();
        }

        @Override
        public boolean isRemoved() {
            return false;
        }

        @Override
        public boolean supportsWorktrees() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hashCode both use only the path.
            return o instanceof OpenRepository && ((OpenRepository) o).path.equals(path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
