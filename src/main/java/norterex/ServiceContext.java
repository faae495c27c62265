package norterex;

import org.jetbrains.annotations.NotNull;

/** Told by long-running repository services (pull, restart of a clone) which part of a repository they changed. */
public interface ServiceContext {
    void notifyChanged(@NotNull RepoKey repo, @NotNull Range path);
}
