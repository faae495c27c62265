/*
 * Integer preference for the number of equal context lines, limited to 1 through 100, with a
 * default of 3.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class ContextLineCountProp extends @QPropDescI(
		key = "changes.compact.contextLineCount",
		min = 1,
		max = 100,
		def = 3,
		desc = "The amount of equal lines to show around changed blocks to better understand the context.",
		needsRestart = false
) IntProp {
}
