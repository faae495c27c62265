package norterex;

import org.jetbrains.annotations.NotNull;

/** Holds the Log of a repository. */
public interface LogProvider {
    /**
     * The repository whose Log this provider holds; never null.
     */
    @NotNull
    RepoKey getRepository();

    /** The Log as loaded now. */
    @NotNull
    LogContext getLogView();
}
