/*
 * Integer property type for the background poll interval in seconds, default 300, also read under
 * an alternate key.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class BackgroundPollDelayDesc extends com.miratra.core.prop.@QPropDescI ( key = "background.poll.delay", def = 300, needsRestart = false, alternates = "repositories.background.poll.delay", desc = "The delay\\/frequency in seconds for which NorteRex will poll (`git ls-remote`) /remote/ repositories, if enabled in the Preferences, section *Background Commands*." ) IntProp
{
}
