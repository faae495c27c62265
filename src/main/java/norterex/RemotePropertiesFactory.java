/*
 * The action is offered only when the repository has a remote. It asks which remote, then shows a
 * two-field dialog prefilled from the remote's url and pushurl settings, listing its fetch
 * refspecs in the message. Saving yields a step that runs `git remote set-url` for the fetch URL
 * and, when needed, again with --push.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remote Properties: the URL a remote is fetched from and the one it is pushed to (`git remote set-url [--push]`). */
public final class RemotePropertiesFactory extends RepoJobFactory {

    public RemotePropertiesFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Remote Properties...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, "Remote Properties", ui);
        if (remote == null) {
            return null;
        }
        // String.valueOf turns a missing url into the text "null", so the field always gets a
        // string.
        final String url = String.valueOf(repo.getConfig().getString("remote", remote, "url"));
        final String pushUrl = repo.getConfig().getString("remote", remote, "pushurl");
        final List<String> values = new JobDialog("sgRemoteProperties", "Remote Properties", "The URLs of '" + remote + "' (fetch: "
                + String.join(", ", repo.getConfig().getValues("remote", remote, "fetch")) + ").", "Save", ui)
                .text("URL:", url, List.of()).text("Push URL:", pushUrl != null ? pushUrl : url, List.of()).ask();
        // A null result from the dialog means nothing was saved, so no step is returned.
        return values == null ? null : (env, monitor) -> {
            final RemoteCommand command = new RemoteCommand(env.getPath(), env);
            command.setUrl(remote, values.get(0), false, monitor);
            // The push URL is written when one was configured already, or when the two fields now
            // differ. For example, with no pushurl and both fields "a", only url is set and pushes
            // keep following it.
            if (pushUrl != null || !values.get(1).equals(values.get(0))) {
                command.setUrl(remote, values.get(1), true, monitor);
            }
            return null;
        };
    }
}
