/*
 * Declares through its annotation the boolean property files.split.vertical, which defaults to
 * true and takes effect without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class VerticalSplitOption extends @QPropDescB(
		key = "files.split.vertical",
		def = true,
		needsRestart = false,
		desc = "This option defines whether the split Git 'Files' tables for Working Tree and Index are layed out " +
				"vertically (one above the other) or horizontally (one left to the other)."
) BooleanProp {
}
