package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * Option telling whether the externally used Git-Flow is at least AVH edition 1.12.
 */
class AvhEditionOption extends @QPropDescB(key = "gitflow.external.avh1.12", def = false, needsRestart = false, desc = "Set the option to `true` to tell NorteRex that the externally used Git-Flow is at least AVH edition 1.12 which supports e.g. the 'base' parameter.") BooleanProp {
}
