package norterex;

import org.jetbrains.annotations.NotNull;

/** Finds how a path is really spelled in a repository (on file systems that ignore case). */
public interface RefsResolver {
    /** {@code range} with the case of its segments as the repository has them at {@code branch}. */
    @NotNull
    Range resolve(@NotNull Range range, @NotNull Branch branch) throws GitException2;
}
