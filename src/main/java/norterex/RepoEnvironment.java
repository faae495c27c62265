package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RepoEnvironment extends RepoContext2, CommitContext, ViewContext, OperationSupport {

   @NotNull
   AbortResultMarker getGitContext();

   @NotNull
   FlagStore getStatus();

   @NotNull
   ViewSettings getStore();

   @NotNull
   RefsModel getRefs();

   @NotNull
   FileHistoryModel getFileHistory();

   @NotNull
   CommitSource getSettings();

   @NotNull
   PushPreferences getLogger();

   @NotNull
   ClientEnvironmentFactory getEnvironment();

   @NotNull
   Notifier getNotifier();

   Refresher getRefresher();

   @NotNull
   ConfirmationHandler getConfirmationHandler();

   /** The window of the repository's views (for dialogs). */
   @NotNull
   default UiContext getUiContext() {
      return getBrowser();
   }

   /** The window the actions of the repository's views show their messages in. */
   @NotNull
   default UiContext getWindow() {
      return getUiContext();
   }

   /** The repositories selected in the window's repositories list (Fetch and Pull act on each). */
   @NotNull
   default List<Path> getSelectedRepositories() {
      return List.of();
   }

   /** Runs the jobs of the window's repository. */
   @NotNull
   default AbortResultMarker getJobSupport() {
      return getGitContext();
   }

   /** The file history the jobs update. */
   @NotNull
   default FileHistoryModel getHistorySupport() {
      return getFileHistory();
   }

   @Override
   @NotNull
   default AbortMarker getOperator() {
      return this.getGitContext();
   }

}
