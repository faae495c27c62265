package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An open repository whose state (working tree status, journal) the refresh keeps up to date. */
public interface RepoTarget {
    @NotNull
    Path getPath();

    /** How the repository is located (what counts as a repository below its root). */
    @NotNull
    RepoLocator getOptions();

    @Nullable
    RepoStatus getStatus();

    @Nullable
    JournalEntry getJournalEntry();

    /** Re-reads the whole repository. */
    void refresh(@NotNull ClientEnvironmentFactory environment) throws GitException2;

    /** Re-reads the given parts ({@link PathSpec}s); the listener hears about changes, the task says whether to stop. */
    void refresh(@NotNull Set paths, @NotNull RefreshListener listener, @NotNull MergeableTask task, @NotNull ClientEnvironmentFactory environment)
            throws GitException2;
}
