/*
 * Boolean property core.pathspecFile.keep, default false; when true, PathspecFileCommand leaves
 * its pathspec file in place.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class PathspecKeepProp extends @QPropDescB(
   key = "core.pathspecFile.keep",
   def = false,
   needsRestart = false,
   desc = "Set to `true` to keep generated pathspec files present until NorteRex is shutdown."
) BooleanProp {
}
