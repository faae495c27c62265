package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

// asks for the Gerrit target of the branch (GerritPushDialog) and pushes it there
final class GerritPushAction extends ActionBase {
    @NotNull
    private final GerritPushPlugin plugin;
    @NotNull
    private final Set repositories;
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final BranchName branch;

    GerritPushAction(@NotNull GerritPushPlugin plugin, @NotNull Set repositories, @NotNull RepoEnvironment environment, @NotNull BranchName branch) {
        this.plugin = plugin;
        this.repositories = repositories;
        this.environment = environment;
        this.branch = branch;
    }

    @Override
    protected void perform() {
        UiContext ui = environment.getUiContext();
        for (Object o : repositories) {
            GitFlowContext repository = (GitFlowContext) o;
            GerritRemoteResolver resolver = repository.getGerritResolver();
            RefInfo remote = resolver != null ? resolver.resolveRemote(branch) : null;
            if (remote == null) {
                continue;
            }
            GerritPushDialog dialog = new GerritPushDialog(branch, remote, environment.getStore(), ui);
            dialog.show(new GerritPushTask(plugin, dialog, branch, repository, remote, ui));
        }
    }
}
