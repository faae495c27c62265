package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/** Tells who listens (the open windows) that work in the background changed a repository, so that they refresh it. */
public final class RepositoryNotifier {
    private static final List<BiConsumer<Path, TreeNode>> listeners = new CopyOnWriteArrayList<>();

    private RepositoryNotifier() {
    }

    /** The listener gets the repository root and what changed; it is called on the background thread. */
    public static void addListener(@NotNull BiConsumer<Path, TreeNode> listener) {
        listeners.add(listener);
    }

    public static void removeListener(@NotNull BiConsumer<Path, TreeNode> listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged(@NotNull Path root, @NotNull TreeNode what) {
        for (BiConsumer<Path, TreeNode> listener : listeners) {
            listener.accept(root, what);
        }
    }
}
