package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Makes the node that a filtered Mercurial Log shows for a matched node, with the refs it carries. */
public interface HgNodeMerger {
    @NotNull
    GraphNode merge(@NotNull GraphNode node, @NotNull List<RefLabel> refs, boolean complete);
}
