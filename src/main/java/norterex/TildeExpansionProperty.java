/*
 * Boolean setting for whether path mapping expands a leading tilde to the home directory.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class TildeExpansionProperty
    extends @QPropDescB(key = "filePathMapper.expandTildeToHome", def = false, desc = "If `true`, the `~` will be expanded to the user's home directory.") BooleanProp {}
