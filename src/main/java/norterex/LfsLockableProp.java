package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * A change takes effect without a restart; off by default because evaluating it can slow
 * refreshing.
 */
final class LfsLockableProp extends @QPropDescB(key = "status.evaluateLfsLockableState", def = false, needsRestart = false,
        desc = "To evaluate and display Git-LFS 'lockable' state, set this property to `true`. This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files.") BooleanProp {
}
