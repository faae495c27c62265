package norterex;

import org.jetbrains.annotations.NotNull;

/** What the diff pane shows now, for the actions that depend on it. */
public final class SelectionState {
    private final RefState left;
    private final RefState right;
    private final boolean index;
    private final boolean rightActive;

    public SelectionState(@NotNull RefState left, @NotNull RefState right, boolean index, boolean rightActive) {
        this.left = left;
        this.right = right;
        this.index = index;
        this.rightActive = rightActive;
    }

    @NotNull
    public RefState getLeft() {
        return left;
    }

    @NotNull
    public RefState getRight() {
        return right;
    }

    /** Whether HEAD and the Index are compared (else the Index and the working tree). */
    public boolean isIndex() {
        return index;
    }

    public boolean isRightActive() {
        return rightActive;
    }
}
