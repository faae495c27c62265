package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remembers the repository folder opened last. */
public interface RepositoryHolder {

    @Nullable
    Path getLastPath();

    void setLastPath(@NotNull Path path);
}
