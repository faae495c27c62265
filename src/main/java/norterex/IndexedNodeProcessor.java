/*
 * Callback for ChangeNet node walks; returning false stops forEachNodeDescending early.
 */
package norterex;

public interface IndexedNodeProcessor {
    boolean process(int commitIndex, Commit2 node);
}
