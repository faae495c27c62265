/*
 * Boolean setting, off by default and needing no restart, that turns on Git trace logging.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.BooleanProp;

@QPropDescB( key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)" )
class ExecutableTraceLoggingProp extends BooleanProp {

}
