/*
 * Boolean setting, off by default, that AuthorColumn2 reads to decide whether author entries show
 * the commit date.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class DisplayCommitDateOption extends @QPropDescB(
		key = "log.graph.displayCommitDateForAuthor",
		def = false,
		desc = "Set to `true` to display commit dates for author information (instead of the author dates) in the graph."
) BooleanProp {
}
