/*
 * Boolean setting, off by default, that makes topological filtering keep merges through which a
 * matching commit is reachable.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class AlwaysIncludeMergesProp extends @QPropDescB(
    key = "log.graph.topoFilter.alwaysIncludeContainingMerges",
    def = false,
    desc = "Set to `true` to always include (at least) those merge commits by which a matching commit is reachable."
) BooleanProp {
}
