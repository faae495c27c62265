/*
 * Declares a boolean option naming cached avatar files by email instead of hash; false by default.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class AvatarUseEmailProp extends com.miratra.core.prop.@QPropDescB(
	key = "avatar.cache.useEmailInFileName",
	def = false,
	needsRestart = false,
	desc = "If this option is set to `true`, the cached image files will use the email - otherwise the hash."
) BooleanProp {
}
