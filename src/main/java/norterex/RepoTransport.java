package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs pushes of a repository window: finds each repository's remote and runs the push job with its progress label. */
public final class RepoTransport {
    private final RepoEnvironment environment;
    private final Transport transport;
    private final ProgressFactory progressFactory;

    public RepoTransport(@NotNull RepoEnvironment environment, @NotNull Transport transport, @NotNull ProgressFactory progressFactory) {
        this.environment = environment;
        this.transport = transport;
        this.progressFactory = progressFactory;
    }

    @Nullable
    public RefInfo getRemote(@NotNull GitFlowContext repository) {
        return transport.getRemote(repository);
    }

    public void run(@NotNull CommandProvider operation, @NotNull String name) {
        environment.getGitContext().run(operation, progressFactory.create(name));
    }
}
