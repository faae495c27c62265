package norterex;

import org.jetbrains.annotations.Nullable;

/** What an action is invoked on: the focused node of the working tree view, if any. */
public final class ActionTarget {
    public static final ActionTarget NONE = new ActionTarget(null);

    @Nullable
    private final ActionTargetNode node;

    public ActionTarget(@Nullable ActionTargetNode node) {
        this.node = node;
    }

    @Nullable
    public ActionTargetNode getNode() {
        return node;
    }
}
