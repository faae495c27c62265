/*
 * Declares the URL pattern option for fetching avatars, whose default inserts the email hash at
 * {0} and the size at {1}.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

class AvatarServerUrlProp extends com.miratra.core.prop.@QPropDescS(
	key = "avatar.serverUrl",
	def = "http://www.gravatar.com/avatar/{0}.jpg?s={1}",
	desc = "The URL pattern for requesting the avatar displayed in the Log's *Details View*.\n\n" +
		"# `{0}` will be replaced by the MD5-hash of the lowercase email\n" +
		"# `{1}` will be replaced by the avatar size"
) StringProp {
}
