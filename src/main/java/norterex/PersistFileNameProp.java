/*
 * Boolean setting, false by default, whose value the log graph filter passes when declaring its
 * file column.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class PersistFileNameProp extends @QPropDescB(
        key = "log.graph.filter.persistFileNameOption",
        def = false,
        desc = "Set to `true` to remember if *File Name* filter option was selected."
        ) BooleanProp {
}
