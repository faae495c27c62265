/*
 * Performs a push plan step by step. For each step it turns the selection's branch-to-target map
 * into ref specs, opens a client environment for the step's repository, and pushes to the step's
 * remote. It then tells the listener the branches changed and runs the plan's resolve tasks for
 * the pushed branches. The first step with a rejected ref throws, so later steps are not pushed.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the steps of a {@link PushPlanBuilder}: `git push` of each repository's branches to their targets; a rejected ref fails the push. */
public final class PushCommand implements AbortStep {
    private final PushPlanBuilder plan;

    /** {@code ui}: the window the push was started from. */
    public PushCommand(@NotNull PushPlanBuilder plan, @Nullable UiContext ui) {
        this.plan = plan;
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        // The LinkedHashSet drops repositories that appear in several steps and keeps them in plan
        // order.
        Set<RepoKey> repos = new LinkedHashSet<>();
        for (PushStep step : plan.getSteps()) {
            repos.add(step.getRepository().getRepoKey());
        }
        return RepoKeys.toNames(repos);
    }

    @Override
    @Nullable
    public EdtTask perform(@NotNull Object environment, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                           @NotNull CancelFlag flag) throws GitException2 {
        for (PushStep step : plan.getSteps()) {
            RepoKey key = step.getRepository().getRepoKey();
            TargetSelection selection = step.getSelection();
            List<RefSpec> specs = new ArrayList<>();
            Set<BranchName> branches = new LinkedHashSet<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) selection.getTargets()).entrySet()) {
                BranchName branch = (BranchName) entry.getKey();
                PushTarget target = (PushTarget) entry.getValue();
                // A null target pushes the branch to the ref of the same full name. The force flag
                // comes from the selection and applies to every spec of that step.
                specs.add(RefSpec.create(branch.getFullName(), target != null ? target.getRef() : branch.getFullName(), selection.isForce()));
                branches.add(branch);
            }
            // try-with-resources closes each step's environment, also when the push or the resolve
            // tasks throw.
            try (RepoContext4 context = ((ClientEnvironmentFactory) environment).createClientEnvironment(key)) {
                PushResult pushed = context.getRemoteCommands().push(step.getRemote(), specs, step.getMode(), false, step.isPushTags(), null,
                                                                     command.getMonitor(), result);
                // The listener is told before the rejection check, so the branch view refreshes
                // even after a rejected push.
                listener.notifyChanged(new RefKeyPath(key, Range.ROOT), TreeNode.BRANCHES, true);
                if (!pushed.getRejectedRefs().isEmpty()) {
                    throw new GitException2("The push was rejected.", String.join("\n", (List<String>) pushed.getMessages()));
                }
                // Resolve tasks run only after a push with no rejected ref, and only for the
                // branches of this step.
                if (plan.getResolver() != null) {
                    plan.getResolver().runResolveTasks(context.getRepoConfig(), branches);
                }
            }
        }
        return null;
    }
}
