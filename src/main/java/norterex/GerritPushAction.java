/*
 * For each repository of the set that has a Gerrit resolver and a resolved remote for the branch,
 * opens a GerritPushDialog and gives it a GerritPushTask that pushes HEAD. Repositories without a
 * resolver or a remote are skipped without a message.
 */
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
            // The set is raw, so each element must be a GitFlowContext or the cast fails.
            GitFlowContext repository = (GitFlowContext) o;
            GerritRemoteResolver resolver = repository.getGerritResolver();
            RefInfo remote = resolver != null ? resolver.resolveRemote(branch) : null;
            if (remote == null) {
                continue;
            }
            // the dialog offers refs/for/<the branch's name on the remote>; what goes there for review is HEAD
            BranchName target = branch.isRemote() ? BranchName.of(branch.getName().substring(branch.getName().indexOf('/') + 1)) : branch;
            GerritPushDialog dialog = new GerritPushDialog(target, remote, environment.getStore(), ui);
            // Each matching repository gets its own dialog and task, and the pushed ref is always
            // HEAD rather than the branch.
            dialog.show(new GerritPushTask(plugin, dialog, BranchName.HEAD, repository, remote, ui));
        }
    }
}
