/*
 * Boolean setting, off by default and applied without restart, for putting the Git binary's bin
 * directory on PATH.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.BooleanProp;

@QPropDescB( key = "executable.addBinDirectoryToPath", def = false, needsRestart = false, desc = "Set to `true` to add the Git binary's bin-directory to the PATH; this may be required to run Git-LFS which is not on the PATH." )
class ExecutableAddBinDirToPathProp extends BooleanProp {

}
