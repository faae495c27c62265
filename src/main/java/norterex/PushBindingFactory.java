/*
 * Offers a job that binds the current branch, or all branches, to a push remote. appliesTo
 * requires a head branch and at least one remote. ask shows a two-choice dialog preselected from
 * boundRemote. The step it returns either writes the key through a config command or removes it
 * from the repository's config store. boundRemote is also read by the push drop-down to offer a
 * direct push.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set Push Target: binds the current branch (branch.&lt;name&gt;.pushRemote), or all branches (remote.pushDefault), to the
 * remote it is pushed to; "(upstream)" removes the binding, so the branch is pushed where it fetches from again.
 */
public final class PushBindingFactory extends RepoJobFactory {
    private static final String UPSTREAM = "(upstream)";

    public PushBindingFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Set Push Target...");
    }

    /** The remote the branch is bound to: branch.&lt;name&gt;.pushRemote, else remote.pushDefault; null when unbound. */
    @Nullable
    static String boundRemote(@NotNull GitFlowContext repo, @NotNull BranchName branch) {
        // The branch's own pushRemote wins, and remote.pushDefault is read only when that is
        // unset, so a branch binding overrides the all-branches one.
        final String remote = repo.getConfig().getString("branch", branch.getName(), "pushRemote");
        return remote != null ? remote : repo.getConfig().getString("remote", null, "pushDefault");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        // Without a head branch there is nothing to bind, and ask relies on this check when it
        // calls getName. Without remotes there is nothing to choose.
        return repo.getHeadBranch() != null && !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final BranchName branch = repo.getHeadBranch();
        final List<String> targets = new ArrayList<>(remoteNames(repo));
        // The upstream entry is always last, so it is the fallback selection. Example: remotes
        // origin and fork with nothing bound give [origin, fork, (upstream)] with index 2
        // preselected.
        targets.add(UPSTREAM);
        final String bound = boundRemote(repo, branch);
        final List<String> scopes = List.of("Branch '" + branch.getName() + "'", "All branches");
        // A bound remote that is no longer among the remotes also falls back to the upstream
        // entry.
        final List<String> values = new JobDialog("sgPushBinding", "Set Push Target", "Choose the remote that '" + branch.getName() + "' is pushed to.", "Set", ui)
                .choice("Push to:", targets, bound != null && targets.contains(bound) ? targets.indexOf(bound) : targets.size() - 1)
                .choice("For:", scopes, 0).ask();
        // A null answer means the dialog was cancelled, so no step is returned and the config is
        // untouched.
        if (values == null) {
            return null;
        }
        // Choosing the upstream entry maps to null, which means the binding is removed.
        final String remote = UPSTREAM.equals(values.get(0)) ? null : values.get(0);
        // The scope is matched by text against the second entry, so any other answer binds the
        // current branch only.
        final boolean all = scopes.get(1).equals(values.get(1));
        return (env, monitor) -> {
            // Setting a remote runs git config so the command appears in the output. The key is
            // remote.pushDefault for all branches, else branch.<name>.pushRemote.
            if (remote != null) { // git config, shown in the output
                new ConfigCommand(env.getRepoKey(), env).setConfig(all ? "remote.pushDefault" : "branch." + branch.getName() + ".pushRemote", remote, monitor);
                return null;
            }
            // Removing the binding edits the config store directly between beginEdit and save. The
            // subsection is null for the remote section and the branch name for the branch
            // section.
            final ConfigStore2 config = env.getRepoConfig().getConfig();
            config.beginEdit();
            if (remote == null) {
                config.unset(all ? "remote" : "branch", all ? null : branch.getName(), all ? "pushDefault" : "pushRemote");
            }
            else {
                config.setString(all ? "remote" : "branch", all ? null : branch.getName(), all ? "pushDefault" : "pushRemote", remote);
            }
            config.save();
            return null;
        };
    }
}
