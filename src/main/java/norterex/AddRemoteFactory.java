/*
 * Builds the Add Remote action: ask() shows a name and URL dialog and turns the answer into a Step
 * that runs the remote add command on the repository the Step is given.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Add Remote: `git remote add <name> <url>`. */
public final class AddRemoteFactory extends RepoJobFactory {

    public AddRemoteFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Add Remote...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // The name defaults to origin only when the repository has no remotes yet.
        final List<String> values = new JobDialog("sgRemoteAdd", "Add Remote", "Enter the name and the URL of the new remote.", "Add", ui)
                .text("Name:", remoteNames(repo).isEmpty() ? "origin" : "", List.of()).text("URL:", "", List.of()).ask();
        // Cancelling the dialog yields null, so no step is created.
        return values == null ? null : add(values.get(0), values.get(1));
    }

    @NotNull
    static Step add(@NotNull String name, @NotNull String url) {
        return (env, monitor) -> {
            new RemoteCommand(env.getPath(), env).add(name, url, monitor);
            return null;
        };
    }
}
