package norterex;

import org.jetbrains.annotations.NotNull;

/** Holds the flow root (the repository state) a working-tree model is built against; updated on each scan. */
public final class TreeBuilder {
    private volatile @NotNull GitFlowContext root;

    public TreeBuilder(@NotNull GitFlowContext root) {
        this.root = root;
    }

    public @NotNull GitFlowContext getRoot() {
        return root;
    }

    public void setRoot(@NotNull GitFlowContext root) {
        this.root = root;
    }
}
