/*
 * Boolean property type declared through its annotation, with key
 * gerrit.checkCommitMsgHookContent, default true and no restart needed. It adds no members to
 * BooleanProp.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class HookContentProperty extends @QPropDescB(key = "gerrit.checkCommitMsgHookContent", def = true, desc =
        "Set to 'true' to check the .git/hooks/commit-msg hook content to avoid false-positive Gerrit detection.",
        needsRestart = false) BooleanProp
{
}
