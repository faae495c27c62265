/*
 * Declares the boolean property log.iterateRenamesUpwards, default true, which LogGraphLoader
 * reads once into a static flag handed to every LogSource.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class IterateRenamesUpwardsFlag extends @QPropDescB(key = "log.iterateRenamesUpwards", def = true, desc = "By default, NorteRex will detect rename candidates for File Log root commits and reiterate the Log with these rename candidates to find more recent commits belonging to the file's history. Set this system property to `false` to skip this reiteration.") BooleanProp {
}
