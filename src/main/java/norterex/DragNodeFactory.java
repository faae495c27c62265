package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref (or HEAD) dragged in the Log graph: a node the drop code reads as a {@link GerritJobContext}, like {@link RefSource}. */
final class DragNodeFactory extends GraphNode2 implements GerritJobContext {
    @NotNull
    private final BranchName ref;
    @NotNull
    private final ConflictSides sides;

    @NotNull
    static GraphNode2 forRef(@NotNull CommitId commit, @NotNull BranchName ref, @NotNull ConflictSides sides, @Nullable String detail) {
        return new DragNodeFactory(commit, ref, sides);
    }

    /** The checked-out place (HEAD) of {@code sides}, dragged without a ref. */
    @NotNull
    static GraphNode2 ofTarget(@NotNull ConflictSides sides) {
        return new DragNodeFactory(null, BranchName.NONE, sides);
    }

    private DragNodeFactory(@Nullable CommitId commit, @NotNull BranchName ref, @NotNull ConflictSides sides) {
        super(commit, null, false, PushState.unknown, null, false, false);
        this.ref = ref;
        this.sides = sides;
    }

    @Override
    public ConflictSides getSides() {
        return sides;
    }

    @Nullable
    @Override
    public CommitId findRemoteRef() {
        return getCommitId();
    }

    @NotNull
    @Override
    public BranchName getRepository() {
        return ref;
    }

    @NotNull
    @Override
    public ConflictSides getOptions() {
        return sides;
    }
}
