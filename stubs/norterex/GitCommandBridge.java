// Stands in for the svngitkit Git back end that runs the git executable (GsGitCommandBridge).
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitCommandBridge implements SvnGitBridge {
    private final GitCommandRunner runner;
    @Nullable
    private PlatformSupport platformSupport;

    public GitCommandBridge(@NotNull GitCommandRunner runner) {
        this.runner = runner;
    }

    public void setFileSystemProbe(@Nullable PlatformSupport platformSupport) {
        this.platformSupport = platformSupport;
    }

    @Override
    @Nullable
    public PlatformSupport getPlatformSupport() {
        return platformSupport;
    }

    @Override
    @NotNull
    public String git(@NotNull ProgressAdapter progress, @NotNull String command, @NotNull String... args) throws VcsException {
        return runner.run(progress, command, args);
    }
}
