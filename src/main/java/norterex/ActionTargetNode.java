package norterex;

import org.jetbrains.annotations.NotNull;

/** The selected node of the working tree view an action works on. */
public final class ActionTargetNode {
    private final NodeKind kind;
    private final RefKeyPath refKey;

    public ActionTargetNode(@NotNull NodeKind kind, @NotNull RefKeyPath refKey) {
        this.kind = kind;
        this.refKey = refKey;
    }

    @NotNull
    public NodeKind getKind() {
        return kind;
    }

    /** The repository and path of the node. */
    @NotNull
    public RefKeyPath getRefKey() {
        return refKey;
    }

    @Override
    public String toString() {
        return kind + " " + refKey;
    }
}
