/*
 * Boolean setting, off by default and applied without restart, that lets Push Up To move the
 * remote branch to any commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class AllowAnyCommitProperty
        extends @QPropDescB(key = "pushUpTo.allowAnyCommit", def = false, needsRestart = false,
        desc = "Set this option to true if you want to be able to use Push Up To to set the " +
                "remote branch to any commit, not just for pushable linear history.") BooleanProp {
}
