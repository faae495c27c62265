/*
 * Boolean preference, default true, under key refresh.scanIntoSubmodules with
 * refresh.scan-into-submodules as alternate, that lets the refresh skip submodule folders.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ScanSubmodulesPref extends @QPropDescB(
		key = "refresh.scanIntoSubmodules",
		def = true,
		needsRestart = false,
		desc = "Set to `false` to make the Refresh skip scanning submodule folders.",
		alternates = {"refresh.scan-into-submodules"}) BooleanProp {
}
