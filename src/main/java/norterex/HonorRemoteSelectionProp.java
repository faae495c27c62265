/*
 * Boolean property, default false, that lets the Pull command pull the remote selected in the
 * Branches view instead of its usual targets.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class HonorRemoteSelectionProp extends @QPropDescB(
    key = "pull.honorRemoteSelection",
    def = false,
    needsRestart = false,
    desc = "If the Pull command should honor the remote selection in the Branches view (to pull the selected remote), set this option to `true`."
) BooleanProp {
}
