/*
 * Boolean property log.showAllRefsForOnBranches, default false; BranchRefs reads it once to decide
 * whether every ref counts as visible.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ShowAllRefsOption extends @QPropDescB(key = "log.showAllRefsForOnBranches", def = false, desc = "Set to `true` if you want to include all refs for the *On Branches* display in the Log's *Details* view.") BooleanProp {
    ShowAllRefsOption() {
    }
}
