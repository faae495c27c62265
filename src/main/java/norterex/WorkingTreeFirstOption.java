/*
 * Declares the boolean property files.split.workingTreeBeforeIndex, which defaults to true, needs
 * no restart, and orders the split file tables.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class WorkingTreeFirstOption extends @QPropDescB(
		key = "files.split.workingTreeBeforeIndex",
		def = true,
		needsRestart = false,
		desc = "This option defines for the split Git 'Files' tables the order of the Working Tree and Index " +
				"tables."
) BooleanProp {
}
