package norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** Collects the files that work outside the refresh changed and hands them to the listeners (the file views) on flush. */
final class TreeStateCache {
    private static final Map<Path, TreeNode> pending = new LinkedHashMap<>();
    private static final List<Consumer<Map<Path, TreeNode>>> listeners = new CopyOnWriteArrayList<>();

    private TreeStateCache() {
    }

    static void addListener(@NotNull Consumer<Map<Path, TreeNode>> listener) {
        listeners.add(listener);
    }

    static void removeListener(@NotNull Consumer<Map<Path, TreeNode>> listener) {
        listeners.remove(listener);
    }

    /** Notes that the file (or directory, as {@code what} says) changed. */
    static synchronized void markUpdated(@NotNull Path path, @NotNull TreeNode what) {
        pending.put(path.toAbsolutePath().normalize(), what);
    }

    /** Tells the listeners about the noted changes. */
    static void flush() {
        Map<Path, TreeNode> changed;
        synchronized (TreeStateCache.class) {
            if (pending.isEmpty()) {
                return;
            }
            changed = new LinkedHashMap<>(pending);
            pending.clear();
        }
        for (Consumer<Map<Path, TreeNode>> listener : listeners) {
            listener.accept(changed);
        }
    }
}
