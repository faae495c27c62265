/*
 * Declares the boolean preference output.showOnlyIfViewInvisible, default true and applied without
 * restart, entirely through the annotation.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "output.showOnlyIfViewInvisible", def = true, needsRestart = false, desc = "If `true` the output error dialog is shown only if the Output view is invisible.")
final class ShowOnlyIfViewInvisibleProp extends BooleanProp {
}
