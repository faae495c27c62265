package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What refs may be dragged to or from in a repository: everything while HEAD is on a branch with no operation in
 * progress, only drop targets while HEAD is detached or an operation (merge, rebase, ...) is in progress.
 */
public enum HeadCapability {
    NORMAL,
    RESTRICTED;

    @NotNull
    public static HeadCapability of(@NotNull GitFlowContext context) {
        return !context.isDetachedHead() && context.getStateType() == RepositoryStateType.NONE ? NORMAL : RESTRICTED;
    }
}
