package norterex;

import org.jetbrains.annotations.NotNull;

/** Walks the parents of a commit of the commit net. */
public interface ParentVisitor {
    /** Calls {@code callback} for each parent of {@code commit}, in parent order, until it returns false. */
    void visitParents(@NotNull Commit2 commit, @NotNull ParentCallback callback);

    interface ParentCallback {
        /** {@code topoOrder}: the parent's position among the commit's parents; {@code fromIndex}: the commit's index. Returns false to stop. */
        boolean visit(@NotNull Commit2 parent, int topoOrder, int fromIndex);
    }
}
