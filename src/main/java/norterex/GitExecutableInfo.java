package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Where the git executable in use is installed: the executable and the home directory it reads its global config from. */
public final class GitExecutableInfo {
    private final File path;
    private final File homeDir;

    public GitExecutableInfo(@NotNull File path, @NotNull File homeDir) {
        this.path = path;
        this.homeDir = homeDir;
    }

    @NotNull
    public File getPath() {
        return path;
    }

    @NotNull
    public File getHomeDir() {
        return homeDir;
    }
}
