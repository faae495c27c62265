package norterex;

import org.jetbrains.annotations.NotNull;

/** Reads (or returns the cached) state of a repository's index. */
public interface IndexStateReader {
    @NotNull
    IndexState readIndexState(@NotNull RepoSource repository);
}
