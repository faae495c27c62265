package com.miratra.norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Whether to register the URL handlers on macOS.
 */
class UrlHandlerRegistrationProperty extends com.miratra.core.prop.@QPropDescB(key = "osx.registerUrlHandler",
		def = true,
		desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.") BooleanProp {
}
