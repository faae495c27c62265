/*
 * Boolean setting push.delayOnForceDialog, default false, needs no restart, and is read by the
 * force-push dialogs.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class DelayOnForceDialogProp
        extends @QPropDescB(key = "push.delayOnForceDialog", def = false, needsRestart = false,
        desc = "If `true`, delay the forced-push confirmation dialog.") BooleanProp { // NON-NLS
}
