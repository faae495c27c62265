/*
 * Boolean setting, on by default and also read under an alternate key, for removing text in
 * parentheses from authors.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class RemoveParenthesisOption extends @QPropDescB(
		key = "log.graph.author.removeParenthesis",
		needsRestart = false,
		def = true,
		alternates = "log.graph.removeParenthesisFromAuthor",
		desc = "If set to `true` text in parenthesis is removed."
) BooleanProp {
}
