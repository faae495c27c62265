/*
 * Integer setting, default 10 and minimum 5, for the length to which a too-long author is cut.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class TruncateAuthorLengthOption extends @QPropDescI(
		key = "log.graph.author.truncateLength",
		needsRestart = false,
		min = 5,
		def = 10,
		desc = "If an author is longer than \"log.graph.author.maxLength\" characters, it will be truncated to this length. It might be useful to set this value lower than \"log.graph.author.maxLength\"."
) IntProp {
}
