/*
 * Declares a string setting under the key executable.language that sets the LANG value passed to
 * Git, where "-" omits it; it needs no restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

@QPropDescS( key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`" )
class ExecutableLanguageProp extends StringProp {

}
