/*
 * Declares the option for a custom avatar cache directory; its key and help text sit in an
 * annotation on the superclass.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

/**
 * Unlike the other avatar options, no default value is set in this annotation.
 */
class AvatarCacheDirProp extends com.miratra.core.prop.@QPropDescS(
	key = "avatar.cache",
	desc = "Set this option if you want to use a different directory as cache for the avatar images than the default one (<settings-dir>" +
		"/gravatar-cache). " +
		"Note, that the Clear Cache command in the preferences allows the user to delete all files inside this directory!"
) StringProp {
}
