package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/** Chooses the nodes of a Mercurial Log graph as its commits are read, newest first, and links them at the end. */
public interface HgNodeMatcher {
    /** Offers a node with its parents' commits; returns whether it is shown. */
    boolean matchNode(@NotNull GraphNode node, @NotNull CommitId[] parents, @NotNull CancelFlag cancelFlag);

    boolean isComplete();

    /** Links the shown nodes to their shown parents; {@code nodeFor} gives the node of any commit. */
    void finish(boolean complete, @NotNull Function<CommitId, GraphNode> nodeFor);
}
