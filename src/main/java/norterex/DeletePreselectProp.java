/*
 * Boolean option type for preselecting 'Delete from remote'; it defaults to false and takes effect
 * without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class DeletePreselectProp extends @QPropDescB(
      key = "branches.delete.preselectDeleteFromRemote",
      needsRestart = false,
      def = false,
      desc = "When deleting a branch or tag, a confirmation dialog is shown. This option defines whether the 'Delete from remote' option will be preselected."
   ) BooleanProp {
}
