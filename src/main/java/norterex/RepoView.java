package norterex;

import org.jetbrains.annotations.Nullable;

/** A view that shows one repository of the window (the one commands without an explicit selection work on). */
@FunctionalInterface
public interface RepoView {
    @Nullable
    GitFlowContext getRepository();
}
