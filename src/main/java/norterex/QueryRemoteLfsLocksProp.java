package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * QProp descriptor for property controlling whether to query remote LFS locks.
 */
class QueryRemoteLfsLocksProp extends @QPropDescB(
		key = "pull.queryRemoteLfsLocks",
		def = false,
		needsRestart = false,
		desc = "Specifies whether NorteRex should query remote LFS locks on Pull."
) BooleanProp {
}
