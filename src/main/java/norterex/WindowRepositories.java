/*
 * Lists a window's repositories as entries keyed by absolute, normalized path, with a selection
 * set and listeners. getRepository creates an entry on first use; addRepository does the same and
 * then tells the listeners. removeRepositories drops entries, unselects them and marks them
 * removed, so anyone still holding an entry sees isEnabled false. Selecting exactly one repository
 * hands its path to the opener. computeLocked and runLocked share the lock of the synchronized map
 * methods.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of a window (one group): those it opened and the worktrees added from them; selecting one
 * repository opens it in the window.
 */
public final class WindowRepositories implements RepositoryManager, RepositoryTree {
    /**
     * LinkedHashMap keeps repositories in the order they were first listed.
     */
    private final Map<Path, Entry> repositories = new LinkedHashMap<>();
    private final Set<RepoRef2> selection = new LinkedHashSet<>();
    /**
     * Copy-on-write, so adding a listener during a notification loop does not disturb that loop.
     */
    private final List<RepositoryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Consumer<Path> opener;

    public WindowRepositories(@NotNull Consumer<Path> opener) {
        this.opener = opener;
    }

    @NotNull
    @Override
    public RepositoryTree getTree() {
        return this;
    }

    @Override
    public void select(@NotNull Set<RepoRef2> selected, boolean keepSelection) {
        // Without keepSelection the new set replaces the old one; with it, the new repositories
        // are added to it.
        if (!keepSelection) {
            selection.clear();
        }
        selection.addAll(selected);
        // Only a single repository is opened. Selecting two or more, or none, only updates the
        // selection.
        if (selected.size() == 1) {
            opener.accept(selected.iterator().next().getPath());
        }
    }

    /** The entry of a repository the window works on, listed on first use. */
    @NotNull
    @Override
    public synchronized RepoRef2 getRepository(@NotNull Path folder) {
        // The path is normalized first, so /a/b/../c and /a/c resolve to the same Entry, and each
        // folder has at most one.
        return repositories.computeIfAbsent(folder.toAbsolutePath().normalize(), Entry::new);
    }

    @Override
    public void addListener(@NotNull RepositoryManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized Object computeLocked(@NotNull Supplier<?> action) {
        return action.get();
    }

    @Override
    public synchronized void runLocked(@NotNull Runnable action) {
        action.run();
    }

    @NotNull
    @Override
    public synchronized RepoRef2 addRepository(@NotNull Path path, boolean nested, @Nullable RepositoryNode group) {
        final RepoRef2 added = getRepository(path);
        // Listeners are told even when the path was already listed and no new entry was created.
        listeners.forEach(listener -> listener.repositoriesUpdated(Set.of(added), Set.of(), Set.of()));
        return added;
    }

    @Nullable
    @Override
    public RepositoryNode getGroup(@NotNull RepositoryNode node) {
        // The list is flat, so no node has a group.
        return null;
    }

    @Nullable
    @Override
    public synchronized RepoRef2 findRepository(@NotNull Path path) {
        // Normalizes the same way as getRepository, but returns null for an unlisted path instead
        // of creating an entry.
        return repositories.get(path.toAbsolutePath().normalize());
    }

    @Override
    public synchronized void removeRepositories(@NotNull Set<RepoRef2> removed, @NotNull Set<RepositoryNode> groups) {
        for (RepoRef2 repository : removed) {
            // The entry's stored path is already the normalized key, so it removes exactly that
            // entry.
            repositories.remove(repository.getPath());
            selection.remove(repository);
            ((Entry) repository).removed = true;
        }
        listeners.forEach(listener -> listener.repositoriesUpdated(Set.of(), removed, Set.of()));
    }

    private final class Entry implements RepoRef2, RepositoryNode {
        private final Path path;
        private boolean removed;

        Entry(@NotNull Path path) {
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
            // Checked again on every call, so a repository that gains or loses its git directory
            // is reported as it is now.
            return RepoConfig.findGitDir(path) != null;
        }

        @Override
        public boolean isOpen() {
            // Open means the entry is in this window's current selection.
            return selection.contains(this);
        }

        @Override
        public boolean isEnabled() {
            return !removed;
        }

        @Override
        public boolean isPollOnly() {
            return false;
        }

        @Override
        public boolean isFetchable() {
            // Opens the repository through JGit on every call, searching upward from the path for
            // a git directory; try-with-resources closes it again.
            try (Repository repository = new FileRepositoryBuilder().findGitDir(path.toFile()).build()) {
                return !repository.getRemoteNames().isEmpty();
            }
            catch (IOException | IllegalArgumentException e) {
                // Any failure to find or open the repository counts as not fetchable rather than
                // as an error.
                return false;
            }
        }

        @Override
        public boolean isRemoved() {
            return removed;
        }

        @Override
        public boolean supportsWorktrees() {
            return isGitRepo();
        }

        @NotNull
        @Override
        public norterex.Repository getRepo() {
            // Returns a new wrapper built from the path string on each call.
            return new norterex.Repository(path.toString());
        }

        @Override
        public String toString() {
            return path.toString();
        }
    }
}
