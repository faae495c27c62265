package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the repository of a Log row is: its directory, and whether it is still open. */
public interface RepositoryAccess {
    /** The repository's directory; with {@code innermost} that of the innermost (sub)repository. */
    @Nullable
    Range getDirectory(boolean innermost);

    /** The repository of {@code view} if it is still open, otherwise null. */
    @Nullable
    RepoKey findRepository(@NotNull GitFlowContext view);

    /** The JGit repository behind {@code repository}. */
    @NotNull
    static org.eclipse.jgit.lib.Repository of(@NotNull RepoConfig repository) {
        return repository.getRepository();
    }
}
