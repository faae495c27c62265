/*
 * Holds one graph row's nesting depth with an untyped property map and child list, keeping the
 * passed references as given.
 */
package norterex;

import java.util.List;
import java.util.Map;

class GraphRow {
    final int depth;
    @SuppressWarnings("rawtypes")
	final Map properties;
    @SuppressWarnings("rawtypes")
	final List children;

    @SuppressWarnings("rawtypes")
	protected GraphRow(int depth, Map properties, List children) {
        this.depth = depth;
        this.properties = properties;
        this.children = children;
    }
}
