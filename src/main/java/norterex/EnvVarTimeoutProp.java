/*
 * Integer setting for the environment-reading timeout, in seconds, with default 20 and minimum 1.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

@QPropDescI( key = "envVarParser.timeout", def = 20, min = 1, desc = "This option configures the time in s to wait for an invoked shell command to detect the configured environment variables for a Terminal shell." )
class EnvVarTimeoutProp extends IntProp {

}
