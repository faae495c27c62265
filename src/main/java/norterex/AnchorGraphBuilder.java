package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the anchors of the Branches sidebar from a repository state ({@code C}) and keeps which of them are selected.
 */
public abstract class AnchorGraphBuilder<C> {
    @NotNull
    private final Set defaultAnchors;
    private final Set<CommitId> commits = new LinkedHashSet<>();
    @NotNull
    private AnchorSet selectedAnchors = AnchorSet.EMPTY;

    /** @param defaultAnchors the anchors selected when a selection names none that exists */
    protected AnchorGraphBuilder(@NotNull Set defaultAnchors) {
        this.defaultAnchors = defaultAnchors;
    }

    /** The anchors selected from {@code data} for {@code context}. */
    @NotNull
    protected abstract AnchorSet buildSnapshot(@NotNull C context, AnchorSelection data);

    /** Adds the groups and refs of {@code context} to {@code builder}. */
    protected abstract void fillGraph(@NotNull C context, @NotNull AnchorGraph builder);

    /** The commits the selected anchors show. */
    @NotNull
    public abstract Set collectRevisions(@NotNull AnchorSet selectedRefs, @NotNull C context, @NotNull AnchorGraph builder);

    @NotNull
    public synchronized AnchorSet getSelectedAnchors() {
        return selectedAnchors;
    }

    /** Selects the anchors {@code data} names in {@code context}. */
    public void reload(@NotNull C context, @NotNull AnchorSelection data, @Nullable Runnable onLoaded) {
        AnchorSet anchors = buildSnapshot(context, data);
        synchronized (this) {
            selectedAnchors = anchors;
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /** Selects {@code anchors} again in {@code context}: those of {@code changed} that {@code context} no longer has are dropped. */
    public void updateAnchors(@NotNull AnchorSet anchors, @NotNull C context, @NotNull Set changed) {
        AnchorGraph graph = createAnchorGraph(context);
        Set result = new LinkedHashSet(anchors.getAnchors());
        for (Object anchor : changed) {
            if (!graph.getAnchors().contains(anchor)) {
                result.remove(anchor);
            }
        }
        synchronized (this) {
            selectedAnchors = AnchorSet.of(result);
        }
    }

    @NotNull
    protected AnchorGraph createAnchorGraph(@NotNull C context) {
        AnchorGraph graph = new AnchorGraph();
        fillGraph(context, graph);
        return graph;
    }

    /** The anchors of {@code graph} with the given keys; the default anchors when there are none. */
    @NotNull
    protected AnchorSet resolveAnchors(@NotNull AnchorGraph graph, @NotNull Set<String> keys) {
        Set result = new LinkedHashSet();
        for (String key : keys) {
            LogAnchor anchor = graph.findAnchor(key);
            if (anchor != null) {
                result.add(anchor);
            }
        }
        return AnchorSet.of(result.isEmpty() ? defaultAnchors : result);
    }

    /** Adds a commit shown besides the refs (e.g. HEAD's commit). */
    protected synchronized void addCommit(@NotNull CommitId commitId) {
        commits.add(commitId);
    }

    @NotNull
    protected synchronized Set getCommits() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(commits));
    }
}
