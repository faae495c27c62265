package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A way to find commits in the Log's commit graph, giving the nodes to show. */
public interface CommitLookup {
    /** Whether the lookup uses a prebuilt index rather than walking the commits. */
    boolean isIndexed();

    @NotNull
    WalkResult search(@NotNull Set startIds, @Nullable CommitId selectedId, @NotNull CommitGraph graph, @NotNull CommitNetView view,
                      @NotNull CommitWalker commitWalker, @NotNull TreeSelection treeSelection, @NotNull InfoSource infoSource,
                      @NotNull NodeFactory factory);
}
