package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The loaded Log models of a repository (its main node and those of its submodules), by path, and who listens to its events. */
public final class RepoModel {
    private final @NotNull Path rootPath;
    private final @NotNull RepoEvent event;
    private final Map<Path, RepoNode> nodes = new LinkedHashMap<>();
    private final List<ModelListener> listeners = new ArrayList<>();
    private boolean disposed;

    public RepoModel(@NotNull Path rootPath, @NotNull RepoEvent event) {
        this.rootPath = rootPath;
        this.event = event;
    }

    public @NotNull Path getRootPath() {
        return rootPath;
    }

    public @NotNull Path getPath() {
        return event.getPath();
    }

    /** The scope that (re)loads the whole repository. */
    public @NotNull RepoEvent getEvent() {
        return event;
    }

    public synchronized @Nullable RepoNode getMainNode() {
        return nodes.get(event.getPath());
    }

    public synchronized @Nullable RepoNode getNode(@NotNull Path path) {
        return nodes.get(path);
    }

    public synchronized @NotNull Set<RepoNode> getNodes() {
        return new LinkedHashSet<>(nodes.values());
    }

    /** Stores a (re)loaded node in place of the one for the same path. */
    public synchronized void setNode(@NotNull RepoNode node) {
        if (!disposed) {
            nodes.put(node.getEvent().getPath(), node);
        }
    }

    public synchronized @NotNull List<ModelListener> getListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    public synchronized void addListener(@NotNull ModelListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(@NotNull ModelListener listener) {
        listeners.remove(listener);
    }

    /** Passes a change of the repository (or one of its submodules) to the listeners, which reload what it touches. */
    public void handleEvent(@NotNull RepoEvent event) {
        final List<ModelListener> current;
        synchronized (this) {
            if (disposed) {
                return;
            }
            current = new ArrayList<>(listeners);
        }
        for (ModelListener listener : current) {
            listener.handleEvent(this, event);
        }
    }

    public synchronized void dispose() {
        disposed = true;
        nodes.clear();
    }

    @Override
    public String toString() {
        return rootPath.toString();
    }
}
