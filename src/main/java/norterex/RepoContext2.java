/*
 * Exposes the browser, action handler and branch state, which can be refreshed on request,
 * together with a selection that may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoContext2 {

   @NotNull
   UiContext getBrowser();

   @NotNull
   TaskRunner getActionHandler();

   @NotNull
   ClientGlobals getBranchState(boolean refresh);

   @Nullable
   ServiceContext getSelection();
}
