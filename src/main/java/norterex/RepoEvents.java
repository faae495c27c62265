package norterex;

import org.jetbrains.annotations.NotNull;

/** Where listeners learn about changes in repositories. */
public interface RepoEvents {
    void addListener(@NotNull RepoAdapter listener);
}
