/*
 * Boolean setting, default true; when false, pathspecs are written to files rather than sent to
 * Git over stdin.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class PathspecStdinProp extends @QPropDescB(
   key = "core.pathspecFile.stdin",
   def = true,
   needsRestart = false,
   desc = "Set to `false` to make NorteRex write pathspecs to files instead of passing to Git over stdin."
) BooleanProp {
}
