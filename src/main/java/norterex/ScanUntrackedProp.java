/*
 * Declares a boolean setting under the key in its annotation, on by default and applied without a
 * restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

final class ScanUntrackedProp extends @QPropDescB(key = "status.scanUntrackedDirectories", def = true, needsRestart = false,
        desc = "Set to 'false' to not scan into untracked directories.") BooleanProp {
}
