/*
 * Boolean setting, false by default and applied without restart; RepositoryOpenListener reads it
 * for each opened repository to decide whether a new window opens.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class PreferSingleWindowProp
    extends @QPropDescB ( key = "open.preferSingleWindow", def = false, needsRestart = false, desc = "If `true`, when launching a second instance " +
    "with a repository path, it should be opened in the first found non-processing window instead of opening a new one." ) BooleanProp {
}
