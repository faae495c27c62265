package norterex;

import org.jetbrains.annotations.NotNull;

/** Where the commit net reads a repository's objects from. */
public interface SourceSupplier {
    @NotNull
    RepoSource get();

    @NotNull
    static SourceSupplier of(@NotNull RepoSource source) {
        return () -> source;
    }
}
