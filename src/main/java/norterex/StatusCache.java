package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diff last shown for each file, so that selecting the file again shows it as it was. */
final class StatusCache {
    private final Map<Path, DiffView> views = new HashMap<>();

    /** Null forgets the file. */
    synchronized void put(@NotNull FileEntry file, @Nullable DiffView view) {
        if (view == null) {
            views.remove(file.getPath());
        }
        else {
            views.put(file.getPath(), view);
        }
    }

    @Nullable
    synchronized DiffView get(@NotNull FileEntry file) {
        return views.get(file.getPath());
    }
}
