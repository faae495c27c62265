package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A queued refresh of some paths of a repository; a refresh queued for the same repository while this one waits is
 * merged into it ({@link #mergeWith}).
 */
public abstract class MergeableTask {
    private final RepoTarget repository;
    private final Collection paths;
    private final boolean full;

    /** @param full refresh everything below the paths (not only what is known to have changed) */
    protected MergeableTask(@NotNull RepoTarget repository, @NotNull Collection paths, boolean full) {
        this.repository = repository;
        this.paths = new ArrayList(paths);
        this.full = full;
    }

    @NotNull
    public RepoTarget getRepository() {
        return repository;
    }

    /** The changed file-system paths ({@link java.nio.file.Path}s) to refresh; empty for the whole repository. */
    @NotNull
    public Collection getPaths() {
        return Collections.unmodifiableCollection(paths);
    }

    public boolean isFull() {
        return full;
    }

    public abstract boolean isCancelled();

    public abstract void cancel();

    /** Runs the refresh; {@code startRunnable} runs once the refresh actually starts. */
    public abstract void performRefresh(@NotNull Runnable startRunnable);

    /** A task for this task's and the other task's paths (of the same repository). */
    @NotNull
    public abstract MergeableTask mergeWith(@NotNull MergeableTask task);
}
