/*
 * Offers remote removal when the repository has at least one remote. ask picks a remote and
 * confirms, then returns the Step built by remove, which runs RemoteCommand with the job's
 * environment and monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remove Remote: `git remote remove <name>`, which deletes its remote-tracking branches. */
public final class RemoveRemoteFactory extends RepoJobFactory {

    public RemoveRemoteFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Remove Remote...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, "Remove Remote", ui);
        // Null means nothing runs: either no remote was chosen or the confirmation was declined.
        // The confirm dialog is skipped when remote is null.
        return remote == null || !MessageBox.confirm("sgRemoteRemove", "Remove Remote", "Do you want to remove the remote '" + remote + "'?",
                "Its remote-tracking branches are deleted too.", "Remove", true, ui) ? null : remove(remote);
    }

    @NotNull
    static Step remove(@NotNull String remote) {
        return (env, monitor) -> {
            new RemoteCommand(env.getPath(), env).remove(remote, monitor);
            return null;
        };
    }
}
