package norterex;

import org.jetbrains.annotations.Nullable;

/** What the Log shows next to a commit's node besides its message. */
public final class NodeInfo {
    private final @Nullable Label label;

    public NodeInfo(@Nullable Label label) {
        this.label = label;
    }

    public @Nullable Label getLabel() {
        return label;
    }
}
