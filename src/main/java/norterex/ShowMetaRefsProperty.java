/*
 * Declares the boolean log.showMetaRefs property, default false, which LogDisplayOptions reads
 * once to decide whether meta refs appear in the log.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class ShowMetaRefsProperty extends com.miratra.core.prop.@QPropDescB(
        key = "log.showMetaRefs",
        def = false,
        desc = "Usually you don't want to see meta refs \\(.git\\/refs\\/meta\\) in the Log as they are only " +
                        "internally used by Git tools, like NorteRex. Set to `true` to display them anyway.")
        BooleanProp {}
