/*
 * Integer setting for the ref count above which a too-many-refs notice appears: range 100 to
 * 200000, default 50000.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class PerformanceWarningLimitProp extends @QPropDescI(
   key = "branches.performanceWarningLimit",
   min = 100,
   max = 200000,
   def = 50000,
   desc = "If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems."
) IntProp {
}
