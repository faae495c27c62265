/*
 * Declares a boolean setting, on by default and applied without restart, whose whole definition is
 * the annotation on its superclass.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class IncludeTrackedRemoteForHeadProp
extends @QPropDescB(key="log.graph.includeTrackedRemoteBranchForHead", def=true, needsRestart=false, desc="By default, NorteRex will include include the HEAD's tracked branch when 'Include Tracked Remote Branches' option is set. To not include this branch, set this option to `false`.") BooleanProp {
}
