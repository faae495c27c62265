/*
 * Boolean setting, default false, that makes paths go through --pathspec-file even when the
 * command line would not grow too long.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class PathspecForceProp extends @QPropDescB(
   key = "core.pathspecFile.force",
   def = false,
   needsRestart = false,
   desc = "By default, NorteRex will use the --pathspec-file option when invoking Git commands only if the command line would grow too long. Set this option to `true` to force NorteRex using --pathspec-file always (if applicable for the command)."
) BooleanProp {
}
