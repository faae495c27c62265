/*
 * Declares the boolean setting, default false, that limits the Fetch action to the current remote
 * derived from HEAD.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class FetchOnlyCurrentRemoteProp
  extends @QPropDescB(key = "fetch.fetchOnlyCurrentRemote", def = false, needsRestart = false, desc = "Specifies whether the *Fetch* operation (button) should fetch only the current remote (which is derived for HEAD)") BooleanProp
{
}
