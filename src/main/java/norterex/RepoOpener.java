/*
 * Opens a Repository2 from the root folder of the source, given as a File, with the platform
 * support.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens a repository with the SVN–Git engine. */
final class RepoOpener {
    private RepoOpener() {
    }

    @NotNull
    static Repository2 open(@NotNull RepoSource source, @NotNull OpenMode mode, @NotNull PlatformSupport platform) throws VcsException, GitException2 {
        return Repository2.open(source.getRoot().toFile(), null, platform);
    }
}
