package norterex;

import org.jetbrains.annotations.NotNull;

/** What follows a rebase run by git: the opened repository re-reads the moved refs. */
final class RebaseFinisher {
    private final RepoContext4 context;

    RebaseFinisher(@NotNull RepoContext4 context) {
        this.context = context;
    }

    void finish() {
        RepoUpdater.update(context.getRepoConfig());
    }
}
