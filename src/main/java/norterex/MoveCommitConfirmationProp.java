/*
 * Boolean setting, on by default and applied without restart, that decides whether a drag-and-drop
 * Move Commit asks for confirmation first.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class MoveCommitConfirmationProp extends @QPropDescB(
		key = "log.dragAndDrop.moveCommitNeedsConfirmation",
		needsRestart = false,
		def = true,
		desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`).") BooleanProp {
}
