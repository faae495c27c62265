/*
 * Declares a string setting under the key executable.home, naming the directory Git treats as home
 * when it looks for user configuration such as .gitconfig. The annotation's description is the
 * help text shown for it.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

/**
 * The body is empty; all behaviour comes from StringProp and the annotation.
 */
@QPropDescS( key = "executable.home", desc = "By default, Git will search for user configuration files (primarily `.gitconfig`) in the directory specified by the `$HOME` environment variable.\n\nSometimes `$HOME` passed to NorteRex might not be identical to `$HOME` available from command line due to specific system configurations. To make NorteRex use the same configuration anyway, specify this property.\n\nSometimes `$HOME` might point to a network location which may result in performance problems. In this case, you should create a local /HOME/ directory to use for NorteRex, replicate your `.gitconfig` into this directory and finally point NorteRex to this directory using this property.\n\n*Example*\n\nThis specifies a different /HOME/-directory on Linux\\/Mac:\n\n`\\/path\\/to\\/home`\n\nThis specifies a different /HOME/-directory on Windows (make sure to use forward slashes):\n\n`c:\\/Documents and Settings\\/user\\/App Data\\/examplevendor\\/NorteRex\\/home`" )
class ExecutableHomeProp extends StringProp {

}
