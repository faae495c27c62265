/*
 * Boolean setting, on by default and applied without restart, that decides whether dragging a ref
 * also drags its commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class DraggingRefDragsCommitProp extends @QPropDescB(
		key = "log.dragAndDrop.draggingARefShouldAlsoDragCommit",
		needsRestart = false,
		def = true,
		desc = "If `true`, dragging a ref also drags the commit. If `false`, only the ref is dragged.") BooleanProp {
}
