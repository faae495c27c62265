/*
 * Offers Edit Remote when the repository has any remote. It asks which remote and its new URL,
 * then returns a step that sets that URL.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Edit Remote: changes the URL of a remote, `git remote set-url <name> <url>`. */
public final class EditRemoteFactory extends RepoJobFactory {

    public EditRemoteFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Edit Remote...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, "Edit Remote", ui);
        // The dialog is skipped if no remote was chosen; otherwise its URL field is prefilled from
        // the remote's url config value.
        final List<String> values = remote == null ? null : new JobDialog("sgRemoteEdit", "Edit Remote", "Enter the new URL of '" + remote + "'.", "Save", ui)
                .text("URL:", String.valueOf(repo.getConfig().getString("remote", remote, "url")), List.of()).ask();
        // Cancelling either prompt gives null, so no step runs.
        return values == null ? null : setUrl(remote, values.get(0));
    }

    @NotNull
    static Step setUrl(@NotNull String remote, @NotNull String url) {
        return (env, monitor) -> {
            // The step returns null, leaving no UI task after the URL is set.
            new RemoteCommand(env.getPath(), env).setUrl(remote, url, false, monitor);
            return null;
        };
    }
}
