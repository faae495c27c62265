package norterex;

import org.jetbrains.annotations.NotNull;

public interface RenameSupport extends LocationSupport {
    boolean isRename(@NotNull ConfigFiles configFiles,
            @NotNull String oldPath,
            @NotNull String newPath,
            boolean onlyRenames) throws GitException2;

    ExecutionEnvironment getEnvironment();

    /** A repository with an SVN remote (git-svn) is one whose history comes from SVN. */
    @Override
    default boolean isSvnRepository(@NotNull RepoConfig repoConfig) {
        return RepoConfig.hasSvnRemote(repoConfig);
    }
}
