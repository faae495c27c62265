/*
 * A boolean property with the key log.workingTreeState and a default of true. WorkingTreeState
 * reads its value once.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class WorkingTreeStateProp extends @QPropDescB(
        key = "log.workingTreeState",def = true,
        desc = "Set to `false` to disable working tree and Index functionality in the Log.") BooleanProp {
    WorkingTreeStateProp() {
    }
}
