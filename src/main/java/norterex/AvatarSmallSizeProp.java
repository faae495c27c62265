/*
 * Declares the small avatar size option, with the same 8 to 256 range but default 32.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class AvatarSmallSizeProp extends com.miratra.core.prop.@QPropDescI(
	key = "avatar.small.size",
	min = 8,
	max = 256,
	def = 32,
	desc = "To change the size of the small avatar image (when committing), change this option."
) IntProp {
}
