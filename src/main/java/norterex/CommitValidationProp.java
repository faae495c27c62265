/*
 * Boolean setting, true by default and applied without restart, that
 * CommitController.checkUserConfig reads; when false, commits skip the user name and email checks.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class CommitValidationProp extends @QPropDescB(
        key = "commit.checkForValidUserNameAndEmail",
        desc = "If `true`, the commit command will show an error dialog if the user or email were not configured correctly and consequently (most likely) will fail anyway.",
        def = true,
        needsRestart = false) BooleanProp {
  CommitValidationProp() {
  }
}
