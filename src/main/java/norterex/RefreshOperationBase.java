package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/** A queued refresh of (parts of) one repository; queued refreshes of the same repository are merged. */
public abstract class RefreshOperationBase {
    @NotNull
    private final RepoEvent repository;
    @NotNull
    private final Collection targets;
    private final boolean recursive;

    protected RefreshOperationBase(@NotNull RepoEvent repository, @NotNull Collection targets, boolean recursive) {
        this.repository = repository;
        this.targets = targets;
        this.recursive = recursive;
    }

    @NotNull
    public RepoEvent getRepository() {
        return repository;
    }

    /** The parts to refresh; empty for the whole repository. */
    @NotNull
    public Collection getTargets() {
        return Collections.unmodifiableCollection(targets);
    }

    public boolean isRecursive() {
        return recursive;
    }

    /** Called on the refresh thread before {@link #execute}. */
    public abstract void prepare();

    /** Runs the refresh; {@code started} is run first. */
    public abstract void execute(@NotNull Runnable started);

    /** One operation doing what this one and {@code other}, of the same repository, do. */
    @NotNull
    public abstract RefreshOperationBase merge(@NotNull RefreshOperationBase other);
}
