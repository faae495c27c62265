/*
 * Boolean setting, off by default, declaring whether an author differing from the committer is
 * always shown.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ForceShowAuthorOption extends @QPropDescB(
		key = "log.graph.forceShowAuthorIfNotEqualCommitter",
		def = false,
		desc = "Set to `true` to force display of the author name if author and committer are different, regardless whether author is identical to the previous commit."
) BooleanProp {
}
