/*
 * Declares the integer setting for the number of seconds between background fetch rounds, default
 * 1800, applied without a restart and also found under an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class BackgroundFetchDelayProp
  extends @QPropDescI(key = "background.fetch.delay", def = 1800, needsRestart = false, alternates = "repositories.background.fetch.delay", desc = "The delay\\/frequency in seconds for which NorteRex will fetch /remote/ repositories, if enabled in the Preferences, section *Background Commands*.") IntProp
{
}
