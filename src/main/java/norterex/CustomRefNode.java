package norterex;

import org.jetbrains.annotations.NotNull;

/** A ref an extension (a {@link LogModifyHook}) adds to the Branches sidebar; the extension makes its anchor. */
public final class CustomRefNode implements RefTreeNode {
    @NotNull
    private final String name;
    @NotNull
    private final Object value;

    public CustomRefNode(@NotNull String name, @NotNull Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    /** What the extension keeps for the ref. */
    @NotNull
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
