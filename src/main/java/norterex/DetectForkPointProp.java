/*
 * Boolean property, default true, that decides whether pull rebases use `--fork-point` detection.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class DetectForkPointProp extends @QPropDescB(
    key = "pull.rebase.detectForkPoint",
    def = true,
    needsRestart = false,
    desc = "Defines whether pull rebases should use `--fork-point`."
) BooleanProp {
}
