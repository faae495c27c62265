package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** The repository an action context refers to. */
public final class RepoRef extends RepoKey {
    public RepoRef(@NotNull Path path) {
        super(path);
    }
}
