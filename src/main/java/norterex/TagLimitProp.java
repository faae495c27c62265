/*
 * Integer setting that caps how many tags the Branches view shows: at least 1, default 10000,
 * applied without a restart.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class TagLimitProp extends @QPropDescI(
   key = "branches.tagLimit",
   min = 1,
   def = 10000,
   needsRestart = false,
   desc = "For performance reasons, the amount of tags displayed in the *Branches* view is limited. You can configure this limit here."
) IntProp {
}
