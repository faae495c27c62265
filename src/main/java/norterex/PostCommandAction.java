package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What follows a git command that moved HEAD (checkout, merge): a repository with an SVN remote re-reads its state so
 * that the SVN side sees the new HEAD. Plain git repositories need nothing.
 */
final class PostCommandAction {
    private final RepoKey repoKey;
    @Nullable
    private final Repository2 svnRepository;

    private PostCommandAction(@NotNull RepoKey repoKey, @Nullable Repository2 svnRepository) {
        this.repoKey = repoKey;
        this.svnRepository = svnRepository;
    }

    /** @param svnRepository the SVN side of the repository, null if it has no SVN remote */
    @NotNull
    static PostCommandAction create(@NotNull RepoKey repoKey, @NotNull RepoConfig config, @Nullable Repository2 svnRepository,
                                    @NotNull ProcessRunner2 runner, @NotNull TempFileFactory tempFiles) {
        return new PostCommandAction(repoKey, svnRepository);
    }

    void run(@NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) {
        if (svnRepository == null) {
            return;
        }
        result.setText("Updating SVN state of " + repoKey.getName());
        try {
            svnRepository.refreshState();
        } finally {
            svnRepository.close();
        }
    }
}
