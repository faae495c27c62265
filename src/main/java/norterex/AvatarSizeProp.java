/*
 * Declares the integer option for avatar image size, limited to 8 through 256, default 64.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class AvatarSizeProp extends com.miratra.core.prop.@QPropDescI(
	key = "avatar.size",
	min = 8,
	max = 256,
	def = 64,
	desc = "To change the size of the avatar image (for existing commits), change this option."
) IntProp {
}
