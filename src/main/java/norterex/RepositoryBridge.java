package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** The program's view of the Git side of an SVN engine repository. */
final class RepositoryBridge {
    private RepositoryBridge() {
    }

    /** The config files of {@code repository}, read in the environment of its platform support. */
    @NotNull
    static ConfigFiles getConfigFiles(@NotNull Repository2 repository) throws GitException2 {
        File workTree = repository.isBare() ? null : repository.getRepository().getWorkTree();
        File gitDir = repository.getGitDir();
        return ConfigFiles.open((workTree != null ? workTree : gitDir).toPath(), gitDir.toPath(),
                repository.getPlatformSupport().getEnvironment());
    }
}
