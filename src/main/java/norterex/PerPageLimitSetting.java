/*
 * Integer setting for the GitLab page size, with a default of 100 and a maximum of 1000.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class PerPageLimitSetting extends @QPropDescI(key = "gitlab.perPageLimit", max = 1000, def = 100, needsRestart = false, desc = "The number of objects per page retrieved from the server") IntProp {
}
