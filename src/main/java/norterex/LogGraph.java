package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/** The rows of the Log graph built for one state of a repository. */
public final class LogGraph {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    @NotNull
    private final GitFlowContext view;
    @NotNull
    private final List nodes;
    private final long stamp = System.currentTimeMillis();

    /** A graph without rows, for a repository state whose log was not loaded (yet). */
    @NotNull
    public static LogGraph fromState(@NotNull GitFlowContext view) {
        return new LogGraph(view, Collections.emptyList());
    }

    public LogGraph(@NotNull GitFlowContext view, @NotNull List nodes) {
        this.view = view;
        this.nodes = Collections.unmodifiableList(nodes);
    }

    public int getId() {
        return id;
    }

    @NotNull
    public GitFlowContext getView() {
        return view;
    }

    /** The rows ({@link GraphNode2}), top first. */
    @NotNull
    public List getNodes() {
        return nodes;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    /** The refs ({@link BranchName}) on the rows. */
    @NotNull
    public Set getRefs() {
        Set refs = new LinkedHashSet();
        for (Object node : nodes) {
            for (Object head : ((GraphNode2) node).getBranches()) {
                refs.add(((BranchHead) head).getBranchName());
            }
        }
        return refs;
    }

    /** When the graph was built (milliseconds since the epoch); later graphs have greater values. */
    public long getAge() {
        return stamp;
    }
}
