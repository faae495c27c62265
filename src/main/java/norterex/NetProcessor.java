package norterex;

import org.jetbrains.annotations.NotNull;

/** Visits the refs of a commit net in topological order. */
interface NetProcessor {
    boolean process(@NotNull Commit2 nextRef, @NotNull ParentVisitor defaultVisitor);
}
