package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Finds out, before a push, what the user has to confirm: whether a branch's push replaces commits of its remote
 * branch (the upstream is not contained in the local branch, so the push must be forced).
 */
final class ResolvePlan {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation.push");

    private final List branches;
    private final GitFlowContext repository;
    private final ClientEnvironmentFactory factory;
    private final TaskRunner executor;

    private ResolvePlan(@NotNull List branches, @NotNull GitFlowContext repository, @NotNull ClientEnvironmentFactory factory, @NotNull TaskRunner executor) {
        this.branches = branches;
        this.repository = repository;
        this.factory = factory;
        this.executor = executor;
    }

    /**
     * @param branches  the local branches to push ({@link BranchName}s; {@link BranchName#HEAD} for the current one)
     * @param resolving whether the plan is resolved for a push about to happen (not only for a preview)
     */
    @NotNull
    static ResolvePlan create(@NotNull List branches, boolean resolving, @NotNull GitFlowContext repository, @NotNull ClientEnvironmentFactory factory,
                              @NotNull TaskRunner executor) {
        return new ResolvePlan(new ArrayList(branches), repository, factory, executor);
    }

    /** Examines the branches in the background, then hands the outcome to {@code consumer} on the UI thread. */
    void resolve(@NotNull UiContext ui, @NotNull Consumer<ConfirmOutcome> consumer) {
        executor.execute(() -> {
            boolean replaced = false;
            try (RepoContext4 context = factory.createClientEnvironment(repository.getRepoKey())) {
                RepoConfig config = context.getRepoConfig();
                RepoRefs refs = RepoRefs.load(config);
                for (Object item : branches) {
                    BranchName branch = BranchName.HEAD.equals(item) ? config.getCurrentBranch() : (BranchName) item;
                    TrackingInfo tracking = branch != null ? refs.findTracking(branch) : null;
                    if (tracking instanceof RemoteTrackingInfo && config.resolveCommit(tracking.getUpstream()) != null) {
                        replaced |= !BranchRelations.isAncestor(tracking.getUpstream(), branch, config, CancelFlag.NONE);
                    }
                }
            } catch (GitException2 | RuntimeException e) {
                LOG.warn("Could not examine the branches to push: " + e.getMessage());
            }
            ConfirmOutcome outcome = new ConfirmOutcome(replaced, false, false, Collections.emptySet(), null, null);
            UiThread.runLater(() -> consumer.accept(outcome));
        });
    }
}
