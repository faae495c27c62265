/*
 * String property branch.otherRefs, default notes, whose value BranchListing splits on semicolons
 * to choose extra ref prefixes.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class OtherRefsProp extends @QPropDescS(
   key = "branch.otherRefs",
   def = "notes",
   desc = "Use this option to configure additional other refs to be displayed in the Branches view; the default value is notes. To include e.g. archive-refs, set to `notes;archive`."
) StringProp {
}
