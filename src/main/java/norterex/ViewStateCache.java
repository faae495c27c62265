package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diff views a {@link FileViewBase} has built, one per file, reused while the file reads the same way. */
final class ViewStateCache {
    private final Map<Path, DiffView> views = new HashMap<>();

    @Nullable
    synchronized DiffView get(@NotNull FileEntry file) {
        return views.get(file.getPath());
    }

    synchronized void put(@NotNull DiffView view) {
        views.put(view.getFile().getPath(), view);
    }
}
