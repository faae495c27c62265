/*
 * String property type carrying the log.graph.sortingRootOrder key, four options and the default
 * byTimeAndMerge; GraphSorter reads such a property and maps its value to a RootOrder.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class SortingRootOrderProperty extends
                @QPropDescS(key = "log.graph.sortingRootOrder",
                                          options = "beforeFirstMerge,downmost,byTime,byTimeAndMerge",
                                          def = "byTimeAndMerge",
                                          needsRestart = false,
                                          desc = "Specifies the sorting of Log roots.")
                StringProp {
}
