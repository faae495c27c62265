package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Pushes chosen branches of several repositories, each to its remote (as the {@link RepoTransport} finds it), in one job. */
public final class PushPlanOperation {
    private final PushJiraResolver resolver;
    private final RepoEnvironment environment;
    private final RepoTransport transport;
    private final PushMode mode;

    public PushPlanOperation(@Nullable PushJiraResolver resolver, @NotNull RepoEnvironment environment, @NotNull RepoTransport transport, @NotNull PushMode mode) {
        this.resolver = resolver;
        this.environment = environment;
        this.transport = transport;
        this.mode = mode;
    }

    /**
     * {@code branchesBySource}: each repository ({@link GitFlowContext}) with a pair of the branches to push
     * ({@link BranchName#ANY} for all) and the targets of its branches (branch to {@link PushTarget}).
     */
    public void execute(@NotNull Map branchesBySource) {
        PushPlanBuilder plan = new PushPlanBuilder(resolver);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) branchesBySource).entrySet()) {
            GitFlowContext repository = (GitFlowContext) entry.getKey();
            RefInfo remote = transport.getRemote(repository);
            if (remote == null) {
                continue;
            }
            ConfirmActionPair<?, ?> pair = (ConfirmActionPair<?, ?>) entry.getValue();
            List<?> branches = (List<?>) pair.first;
            Map targets = new LinkedHashMap();
            for (Map.Entry<?, ?> target : ((Map<?, ?>) pair.second).entrySet()) {
                if (branches.contains(BranchName.ANY) || branches.contains(target.getKey())) {
                    targets.put(target.getKey(), target.getValue());
                }
            }
            if (!targets.isEmpty()) {
                plan.add(new PushStep(repository, remote, new TargetSelection(targets, mode != PushMode.off), mode, false));
            }
        }
        if (!plan.getSteps().isEmpty()) {
            transport.run(new PushCommand(plan, environment.getUiContext()), "Push");
        }
    }
}
