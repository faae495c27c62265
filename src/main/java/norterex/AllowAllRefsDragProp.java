/*
 * A boolean setting, off by default and applied without a restart, that lets any ref be dragged;
 * DropHandler checks it in isDropAllowed.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class AllowAllRefsDragProp extends @QPropDescB(key = "log.dragAndDrop.allowAllRefsToBeDragged", alternates="log.allowAllRefsToBeDragged", def = false, needsRestart = false, desc = "If `true`, all refs may be dragged, e.g. remote branches.") BooleanProp {
}
