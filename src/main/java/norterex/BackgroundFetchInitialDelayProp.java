/*
 * Declares the integer setting for how many seconds after startup background fetching waits before
 * it begins, default 30 and applied without a restart, so early processing stays with opened
 * repositories; an alternate key is also read.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class BackgroundFetchInitialDelayProp
  extends @QPropDescI(key = "background.fetch.initialDelay", def = 30, needsRestart = false, alternates = "repositories.background.fetch.initialDelay", desc = "The initial delay in seconds after application startup after which NorteRex will start fetching /remote/ repositories, if enabled in the Preferences, section *Background Commands*. The purpose of this delay is to alleviate the application immediately after startup, where you will usually want to have processing power to be focused on opened repositories (refreshing status, populating *Branches* view and *Journal*).") IntProp
{
}
