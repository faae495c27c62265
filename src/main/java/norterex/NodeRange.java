package norterex;

import org.jetbrains.annotations.NotNull;

/** What a repository row stands for: the repository's own (BRANCH) row, or a part of it under its original name; attached when open. */
public final class NodeRange {
    public static final NodeRange BRANCH = new NodeRange("", true);

    private final String name;
    private final boolean attached;

    public NodeRange(@NotNull String name, boolean attached) {
        this.name = name;
        this.attached = attached;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isAttached() {
        return attached;
    }
}
