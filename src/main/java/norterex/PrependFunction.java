package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Puts the working-tree row in front of a Log's nodes; returns the working-tree model it shows. */
@FunctionalInterface
public interface PrependFunction {
    /** Leaves the nodes as they are. */
    PrependFunction IDENTITY = (nodes, source) -> null;

    @Nullable
    Commit prepend(@NotNull List nodes, @NotNull RepoLogSource source);
}
