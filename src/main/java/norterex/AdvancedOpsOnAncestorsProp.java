/*
 * Boolean setting, off by default and applied without restart, that offers advanced operations
 * like Rebase when commits are dropped onto ancestors.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class AdvancedOpsOnAncestorsProp extends @QPropDescB(
		key = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
		needsRestart = false,
		def = false,
		desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") BooleanProp {
}
