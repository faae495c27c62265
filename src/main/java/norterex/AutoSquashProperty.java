/*
 * Boolean preference, off by default and needing no restart, that decides whether interactive
 * rebase auto-squashes 'fixup! ' commits.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class AutoSquashProperty extends @QPropDescB(key = "git.rebaseInteractive.autoSquash", def = false, needsRestart = false, desc = "Configures whether interactive rebase will automatically squash commits with the 'fixup! ' prefix.") BooleanProp {
}
