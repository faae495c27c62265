package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Told which parts of a repository a refresh found changed. */
@FunctionalInterface
public interface RefreshListener {
    /** @param paths the changed {@link Range}s */
    void refreshed(@NotNull Path root, @NotNull Collection paths);
}
