/*
 * Visitor for the quick lookup walk. It passes over every commit except the owner's target commit.
 * For that commit it builds a graph node from the info source, the walker's record, the commit's
 * index and its child list. It then links the node to the nodes the supplied function yields for
 * the commit and appends it to the results list shared with CommitQuickLookup. A commit's refs
 * come from the graph, and its id comes from the commit itself.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class QuickLookupVisitor extends AbstractWalkVisitor<Commit2> {
    final CommitGraph graph;
    final TreeSelection options;
    final CommitId target;
    final InfoSource infoSource;
    final NodeFactory context;
    final CommitNetView repository;
    final CommitWalker walker;
    final List results;
    final CommitQuickLookup owner;

    QuickLookupVisitor(CommitQuickLookup owner, CommitGraph graph, TreeSelection options, CommitId target, InfoSource infoSource, NodeFactory context, CommitNetView repository, CommitWalker walker, List results) {
        this.owner = owner;
        this.graph = graph;
        this.options = options;
        this.target = target;
        this.infoSource = infoSource;
        this.context = context;
        this.repository = repository;
        this.walker = walker;
        this.results = results;
    }

    @Override
    @NotNull
    protected CommitId getCommit(Commit2 commit) {
        return commit.getId();
    }

    @Override
    @NotNull
    protected Collection getCommitRefs(Commit2 commit) {
        Set refs = this.graph.getRefsOf(commit.getId());
        return refs;
    }

    @Override
    protected boolean visitEntry(Commit2 commit, Function function, CancelFlag cancelFlag) {
        // Returning false lets the walk continue, so no node is created for other commits.
        if (!Objects.equals(commit.getId(), this.owner.commit)) {
            return false;
        }
        // contains records whether the selection lists the commit, and equals records whether it
        // is the commit the caller asked for. Both flags are passed into the node.
        boolean contains = this.options.getIds().contains(this.owner.commit);
        boolean equals = Objects.equals(this.target, this.owner.commit);
        NodeInfo info = this.infoSource.getInfo(this.owner.commit);
        GraphNode2 node = this.context.create(this.owner.commit, true, PushState.unknown, info, contains, equals);
        int index = commit.getIndex();
        ConflictSides sides = this.repository.getChildList(commit);
        CommitRecord record = this.walker.getRecord(this.owner.commit);
        // The last argument is true only when the commit has at least one child.
        node.init(new CommitInfo(record), index, null, null, sides, !sides.isEmpty());
        node.finish();
        GraphNode2.link(node, (List) function.apply(commit));
        this.results.add(node);
        // Returning true makes CommitQuickLookup stop the walk after this single match.
        return true;
    }
}
