/*
 * Boolean preference, off by default, that shows the full content of unchanged files instead of
 * nothing.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ShowUnchangedProp extends @QPropDescB(
		key = "changes.compact.showUnchanged",
		def = false,
		desc = "For unchanged files, show the full file content instead of nothing.",
		needsRestart = false
) BooleanProp {
}
