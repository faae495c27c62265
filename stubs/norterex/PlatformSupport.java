// Stands in for the svngitkit platform services: renames, executable bits and symlinks of the file system the engine works on.
package norterex;

import java.io.File;

public abstract class PlatformSupport {

    /** Whether these services can be used here. */
    public abstract boolean isAvailable();

    /** Whether git sees {@code oldRelPath} renamed to {@code newRelPath} in {@code repository}. */
    public abstract boolean isRename(Repository2 repository, String oldRelPath, String newRelPath, boolean includeContent);

    public abstract ExecutionEnvironment getEnvironment();

    public abstract boolean supportsExecutableFlag(File directory);

    public abstract boolean supportsSymlinks(File directory);
}
