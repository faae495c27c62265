package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Receives requests to refresh the views of one repository, or of all repositories, in a category. */
public interface Sink {
    void refresh(@NotNull Path root, @NotNull Category category, boolean force);

    void refreshAll(@NotNull Category category, @Nullable Path except, boolean force);
}
