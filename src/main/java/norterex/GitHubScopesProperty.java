/*
 * Declares the string property github.oauth.scopes, a comma-separated scope list with default
 * repo,user,workflow that takes effect without a restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class GitHubScopesProperty extends @QPropDescS(
        key = "github.oauth.scopes",
        def = "repo,user,workflow",
        needsRestart = false,
        desc = "The scopes which NorteRex should request when authorizing over OAuth. For details see:\n\nhttps:\\/\\/developer.github.com\\/apps\\/building-oauth-apps\\/understanding-scopes-for-oauth-apps\\/"
) StringProp {
}
