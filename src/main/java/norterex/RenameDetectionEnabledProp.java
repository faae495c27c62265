/*
 * Declares the boolean setting that switches rename detection on or off; default on, with two
 * alternate keys.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class RenameDetectionEnabledProp extends @QPropDescB(key = "renameDetection.enabled", def = true, needsRestart = false,
        desc = "Specifies whether the Git rename detection should be enabled",
        alternates = "renameDetection.log.enabled, log.renameDetection.enabled") BooleanProp {
}
