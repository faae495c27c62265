/*
 * Declares a boolean property whose key, default and description are set by the annotation on its
 * supertype.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * The body stays empty, so all behavior comes from BooleanProp.
 */
class PreserveParentOrderFlag extends @QPropDescB(key = "log.graph.preserveParentOrder", def = false, desc = "Set to `true` to preserve the parent order when layouting the Log graph. This may result in additional connector intersections.") BooleanProp {
}
