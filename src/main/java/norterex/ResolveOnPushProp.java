/*
 * Boolean setting jira.resolveOnPush, default true and needing no restart, for offering to resolve
 * unresolved issues found in pushable commits.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ResolveOnPushProp
        extends @QPropDescB(key = "jira.resolveOnPush", def = true, needsRestart = false,
        desc = "If `true`, the JIRA integration will offer to resolve unresolved issues found in pushable commits.") BooleanProp { // NON-NLS
}
