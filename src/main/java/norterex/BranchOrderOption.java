package norterex;

import com.miratra.core.prop.QPropDescS;

/**
 * Configurable order of the Git-Flow branch categories in the Log.
 */
class BranchOrderOption extends com.miratra.core.prop.@QPropDescS(
        key = "log.branchOrder",
        alternates = "log.branchPriorities",
        def = "develop,feature,release,master,hotfix,support",
        desc = "Use this option to change the order of the Git-Flow branch categories in the Log. The order is specified using a comma-separated list of following branch categories where every category must occur exactly once in the list:\n\n" +
                        "`" +
                        "develop,feature,release,master,hotfix,support" +
                        "`")
        StringProp {
}
