package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of the Log's Branches sidebar: maps its refs and groups to anchors, keeps the selection in the anchor
 * builder {@code G} and hands the commits the selection shows to {@link #updateRefs}.
 */
public abstract class RefTree<G extends AnchorGraphBuilder> {
    @Nullable
    private G graph;

    protected RefTree() {
    }

    public abstract boolean hasDataSource();

    /** Loads the commits of {@code selection}, which {@code graph}'s selected anchors show. */
    public abstract void updateRefs(CommitSelection selection, G graph);

    @Nullable
    public abstract LogAnchor getAnchorForRef(@NotNull RefTreeNode ref);

    @Nullable
    protected abstract LogAnchor getAnchorForNode(@NotNull GroupNode node);

    /** The repository state the anchors are built from, or null when there is none. */
    @Nullable
    protected abstract Object getRepoView();

    protected boolean isNodeVisible(GroupNode node) {
        return true;
    }

    @Nullable
    public G getGraph() {
        return graph;
    }

    /**
     * Setting the graph reloads at once; refresh does nothing for a null graph or when there is no
     * repository state.
     */
    public void setGraph(@Nullable G graph) {
        this.graph = graph;
        refresh();
    }

    /**
     * Selects {@code refs} ({@code oldNodes}: the nodes selected before) and loads what they show.
     * @return whether the selection changed
     */
    protected boolean selectAnchors(@NotNull AnchorSet refs, @NotNull Set oldNodes) {
        // The field is read into a local once, so the call works on a single graph even if
        // setGraph runs in between.
        G graph = this.graph;
        Object context = getRepoView();
        // An unchanged selection returns false without reloading.
        if (graph == null || context == null || refs.equals(graph.getSelectedAnchors())) {
            return false;
        }
        graph.updateAnchors(refs, context, oldNodes);
        refresh();
        return true;
    }

    /** Loads the commits the selected anchors show. */
    public void refresh() {
        G graph = this.graph;
        Object context = getRepoView();
        if (graph == null || context == null) {
            return;
        }
        // Each refresh builds a fresh anchor graph from the current repository state.
        Set revisions = graph.collectRevisions(graph.getSelectedAnchors(), context, graph.createAnchorGraph(context));
        updateRefs(new CommitSelection(revisions, null), graph);
    }
}
