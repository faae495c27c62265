package norterex;

import org.jetbrains.annotations.NotNull;

/** Runs a query on a repository with the repository opened for it. */
public interface RepoQuery {
    /**
     * Only AuthException is declared here; GitException2 is declared by Query.run.
     */
    void runQuery(@NotNull Query query) throws AuthException;

    interface Query {
        void run(@NotNull QueryContext context) throws GitException2;
    }
}
