package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The repositories selected for a push, each with the remote its current branch goes to (as git's configuration says). */
public final class PushSelection {
    private final Map<GitFlowContext, RefInfo> remotes = new LinkedHashMap<>();
    private final boolean complete;

    public PushSelection(@NotNull Set selection) {
        boolean all = !selection.isEmpty();
        for (Object item : selection) {
            GitFlowContext repository = item instanceof GitFlowContext ? (GitFlowContext) item : null;
            RefInfo remote = repository != null && repository.getHeadBranch() != null ? findRemote(repository) : null;
            if (remote == null) {
                all = false;
                continue;
            }
            remotes.put(repository, remote);
        }
        this.complete = all;
    }

    /** Whether every selected item is a repository on a branch with a remote to push to. */
    public boolean isPushAllowed() {
        return complete;
    }

    /** Whether the branches may be force-pushed: not in a git-svn clone, where that would replace SVN revisions. */
    public boolean isForcePushAllowed() {
        return complete && remotes.keySet().stream().noneMatch(GitFlowContext::isRemoteOverwrite);
    }

    @NotNull
    public Set<GitFlowContext> getRepositories() {
        return Collections.unmodifiableSet(remotes.keySet());
    }

    /** The push of each repository's current branch to the branch of the same name at its remote. */
    @NotNull
    public PushPlanBuilder createPlan(@NotNull PushMode mode, @Nullable PushJiraResolver resolver) {
        PushPlanBuilder plan = new PushPlanBuilder(resolver);
        for (Map.Entry<GitFlowContext, RefInfo> entry : remotes.entrySet()) {
            TargetSelection targets = new TargetSelection(Collections.singletonMap(entry.getKey().getHeadBranch(), null), mode != PushMode.off);
            plan.add(new PushStep(entry.getKey(), entry.getValue(), targets, mode, false));
        }
        return plan;
    }

    /** The remote HEAD's branch is pushed to: branch.*.pushRemote, remote.pushDefault, branch.*.remote, else the default remote. */
    @Nullable
    public static RefInfo findRemote(@NotNull GitFlowContext repository) {
        ReadableConfig config = repository.getConfig();
        BranchName branch = repository.getHeadBranch();
        String name = branch != null ? config.getString("branch", branch.getName(), "pushRemote") : null;
        if (name == null) {
            name = config.getString("remote", null, "pushDefault");
        }
        if (name == null && branch != null) {
            name = config.getString("branch", branch.getName(), "remote");
        }
        RefInfo fallback = null;
        for (RefInfo remote : RefInfo.readAll(config)) {
            if (remote.getName().equals(name)) {
                return remote;
            }
            if (remote.isDefault()) {
                fallback = remote;
            }
        }
        return name == null ? fallback : null;
    }
}
