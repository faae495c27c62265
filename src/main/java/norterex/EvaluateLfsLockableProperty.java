package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * Property to control whether Git-LFS 'lockable' state should be evaluated or not.
 * This property is disabled by default.
 */
class EvaluateLfsLockableProperty extends @QPropDescB(
		key = "status.evaluateLfsLockableState",
		def = false,
		needsRestart = false,
		desc = "To evaluate and display Git-LFS 'lockable' state, set this property to `true`. "
				+ "This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files."
) BooleanProp {}
