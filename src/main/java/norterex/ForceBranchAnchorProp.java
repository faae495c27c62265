/*
 * Boolean setting, false by default and with no restart needed. The checkout action reads it each
 * time a checkout runs, to decide whether the checked-out branch becomes the anchor.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ForceBranchAnchorProp extends @QPropDescB(key = "log.checkout.forceSelectionOfBranchAnchor", def = false, needsRestart = false, desc = "By default, NorteRex will select the newly checked out branch in the *Branches* view. Set this option to `false` to prevent the selection (the branch will still be revealed in the graph).") BooleanProp {
}
