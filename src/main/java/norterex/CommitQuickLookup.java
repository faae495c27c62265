/*
 * Finds one known commit without using an index. It walks the commit view over the caller's set
 * plus that commit, and passes each entry with its parent ids to a QuickLookupVisitor, which
 * builds a node only for the target. The walk ends once the visitor accepts an entry. The
 * collected nodes come back in a WalkResult whose description names the abbreviation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitQuickLookup implements CommitLookup {
    final CommitId commit;
    @NotNull
    private final String abbrev;

    public CommitQuickLookup(@NotNull CommitId commit, @NotNull String abbrev) {
        this.commit = commit;
        this.abbrev = abbrev;
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public WalkResult search(Set set, @Nullable CommitId commitId, CommitGraph graph, @NotNull CommitNetView view, CommitWalker commitWalker, @NotNull TreeSelection treeSelection, @NotNull InfoSource infoSource, @NotNull NodeFactory factory) {
        ArrayList results = new ArrayList();
        AbstractWalkVisitor visitor = new QuickLookupVisitor(this, graph, treeSelection, commitId, infoSource, factory, 
                view, commitWalker, results);
        // Adding the target commit to the walked set means it is visited even when the caller's
        // set lacks it.
        view.forEachCommit(CollectionUtil.union(new Collection[]{set, Collections.singleton(this.commit)}), (entry, control) -> {
            // Collect the entry's parents, then let the visitor decide whether to stop
            CommitId[] arr = new CommitId[view.getParentCount(entry)];
            // The lambda cannot assign to a local int, so a Counter holds the next write position
            // in arr.
            Counter idx = new Counter(0);
            view.forEachParent(entry, parent -> {
                arr[idx.get()] = parent;
                idx.increment();
                return true;
            });
            // An accepted entry yields false here, the opposite of the true the parent callback
            // returns to continue, and that ends the walk. CancelFlag.NONE means these visits are
            // never cancelled.
            return !visitor.visit(entry, arr, CancelFlag.NONE);
        });
        return new WalkResult(results, "Quick lookup of commit '*" + abbrev + "*'", visitor.getCommits());
    }
}
