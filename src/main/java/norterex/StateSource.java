package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a file state shown in a compare comes from, and how to open its content. */
public interface StateSource {
    @NotNull RepoKey getRepository();

    @NotNull Range getCommitId();

    @NotNull StreamsInfo resolve(@NotNull FilteredContentAccess contentAccess) throws GitException2;
}
