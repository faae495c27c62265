// Stands in for the svngitkit Git back end interface: how the engine runs git (here `git svn ...`) in the repository.
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SvnGitBridge {
    /** Runs {@code git <command> <args>} in the working tree; returns its standard output, fails on a non-zero exit code. */
    @NotNull
    String git(@NotNull ProgressAdapter progress, @NotNull String command, @NotNull String... args) throws VcsException;

    @Nullable
    PlatformSupport getPlatformSupport();
}
