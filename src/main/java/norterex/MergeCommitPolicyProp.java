/*
 * Integer property, default 0 and at most 2, that picks ask, merge or rebase when a pull rebase
 * meets a merge commit.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class MergeCommitPolicyProp extends @QPropDescI(
    key = "pull.rebase.mergeCommit.mergeOrRebase",
    def = 0,
    max = 2,
    needsRestart = false,
    desc = "This option configures what do it if rebase is selected on pull and a merge-commit has been detected in your unpushed changes: 0...ask, 1...merge, 2...rebase."
) IntProp {
}
