/*
 * Boolean property log.stopAtAdditions, default true, read once by LogGraphLoader and passed to
 * every LogSource it builds when loading the graph.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class StopAtAdditionsFlag extends @QPropDescB(key = "log.stopAtAdditions", def = true, desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file. This will make NorteRex report additional commits for which a file with the same name has been changed. Note however, that these files are usually not related.") BooleanProp {
}
