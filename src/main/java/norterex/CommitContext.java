/*
 * Services a commit menu and controller draw on: ref store, log menu parent, optional issue
 * tracker, repository settings and a confirmation handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitContext {
  @NotNull
  ViewSettings getRefStore();

  @NotNull
  MenuParent getLogSource();

  @Nullable
  IssueTracker getIssueTracker();

  @NotNull
  RepositorySettings getRepositorySettings();

  @NotNull
  ConfirmationHandler getBranchLookup();
}
