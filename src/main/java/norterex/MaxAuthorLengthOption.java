/*
 * Integer setting, default 30 and minimum 10, for the length beyond which an author counts as too
 * long.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class MaxAuthorLengthOption extends @QPropDescI(
		key = "log.graph.author.maxLength",
		needsRestart = false,
		min = 10,
		def = 30,
		desc = "Configures after what length an author should be considered too long. See also option \"log.graph.author.truncateLength\"."
) IntProp {
}
