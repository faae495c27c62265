/*
 * Integer property log.graph.refreshCommitLimit, default 100000, read once by LogGraphLoader to
 * cap commits loaded on refresh.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class RefreshCommitLimitProp extends @QPropDescI(key = "log.graph.refreshCommitLimit", def = 100000, desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons).") IntProp {
}
