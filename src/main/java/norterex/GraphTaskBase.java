package norterex;

/** Base of the tasks that build a Log graph (the Mercurial {@link LogGraphBuilder}); they work through static methods. */
public abstract class GraphTaskBase {
    protected GraphTaskBase() {
    }
}
