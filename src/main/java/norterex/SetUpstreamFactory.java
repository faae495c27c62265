package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Set Upstream: the remote branch the current branch tracks, `git branch --set-upstream-to=<upstream> <branch>`. */
public final class SetUpstreamFactory extends RepoJobFactory {

    public SetUpstreamFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Set Upstream...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return repo.getHeadBranch() != null && !remoteBranches(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final BranchName branch = repo.getHeadBranch();
        final List<String> remotes = remoteBranches(repo);
        // Preselects the remote whose name after the first slash equals the branch, e.g.
        // origin/feature/x for feature/x; with no match indexOf gives -1, which Math.max turns
        // into the first entry.
        final int same = remotes.stream().map(name -> name.substring(name.indexOf('/') + 1)).collect(Collectors.toList()).indexOf(branch.getName());
        final List<String> values = new JobDialog("sgSetUpstream", "Set Upstream", "Choose the remote branch that '" + branch.getName() + "' tracks.", "Set", ui)
                .choice("Upstream:", remotes, Math.max(same, 0)).ask();
        return values == null ? null : upstream(branch, new BranchName(BranchName.REMOTES + values.get(0)));
    }

    @NotNull
    private static List<String> remoteBranches(@NotNull GitFlowContext repo) {
        return repo.getRefs().getBranchState(true).stream().filter(ref -> ref.isRemote() && !ref.getName().endsWith("/HEAD")).map(BranchName::getName).collect(Collectors.toList());
    }

    @NotNull
    static Step upstream(@NotNull BranchName branch, @NotNull BranchName upstream) {
        return (repo, monitor) -> {
            new BranchUpstreamCommand(repo.getPath(), repo).setUpstream(branch, upstream, monitor);
            return null;
        };
    }
}
