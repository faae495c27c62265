/*
 * An immutable record of one repository's share of a push plan: the repository, its remote, the
 * branch-to-target selection, the push mode and whether tags are pushed too.
 * PushSelection.createPlan and PushPlanOperation.execute each build one per repository, always
 * with tags false, and add it to a PushPlanBuilder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// one repository's part of a push: to which remote, which branches to which targets, how; tags: push the tags too
public final class PushStep {
    @NotNull
    private final GitFlowContext repository;
    @NotNull
    private final RefInfo remote;
    @NotNull
    private final TargetSelection selection;
    @NotNull
    private final PushMode mode;
    private final boolean tags;

    /**
     * Stores the arguments as given; the NotNull marks are not checked here.
     */
    public PushStep(@NotNull GitFlowContext repository, @NotNull RefInfo remote, @NotNull TargetSelection selection, @NotNull PushMode mode, boolean tags) {
        this.repository = repository;
        this.remote = remote;
        this.selection = selection;
        this.mode = mode;
        this.tags = tags;
    }

    @NotNull
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    public RefInfo getRemote() {
        return remote;
    }

    @NotNull
    public TargetSelection getSelection() {
        return selection;
    }

    @NotNull
    public PushMode getMode() {
        return mode;
    }

    public boolean isPushTags() {
        return tags;
    }
}
