/*
 * Supplies fixed English labels, titles and messages for the pull, fetch, merge, rebase and
 * submodule actions and dialogs; each getter returns a literal string.
 */
package norterex;

public final class PullMessages extends MessageBundle {
  public static String getPullLabel() {
    return "Pull";
  }

  public static String getPullMergeLabel() {
    return "Pull (Merge)";
  }

  public static String getPullMergeNoCommitLabel() {
    return "Pull (Merge, no commit)";
  }

  public static String getPullRebaseLabel() {
    return "Pull (Rebase)";
  }

  public static String getFetchLabel() {
    return "Fetch";
  }

  public static String getSyncLabel() {
    return "Sync";
  }

  /**
   * Describes merging the fetched changes, which matches the Pull (Merge) label above.
   */
  public static String getMergeFetchedLabel() {
    return "Merge fetched remote changes";
  }

  /**
   * Describes rebasing the local branch, which matches the Pull (Rebase) label above.
   */
  public static String getRebaseLabel() {
    return "Rebase local branch onto fetched changes";
  }

  public static String getUpdateSubmodulesLabel() {
    return "Update registered submodules";
  }

  public static String getInitSubmodulesLabel() {
    return "Initialize new submodules";
  }

  public static String getPruneLabel() {
    return "Prune obsolete remote tracked branches";
  }

  public static String getPullTitle() {
    return "Pull";
  }

  public static String getPullSubmoduleTitle() {
    return "Pull Submodule";
  }

  /**
   * Builds the question around FileLocator's display name, so a submodule shown as lib gives: Do
   * you want to pull submodule 'lib'?
   */
  public static String getPullSubmoduleQuestion(Range submoduleRange) {
    return "Do you want to pull submodule '" + FileLocator.getDisplayName(submoduleRange) + "'?";
  }

  public static String getSubmoduleInitMessage() {
    return "The git infrastructure for this submodule will be initialized and all commits will be pulled.";
  }

  public static String getPullDialogTitle() {
    return "Pull";
  }

  public static String getAlwaysFetchLabel() {
    return "Always fetch new commits, tags and branches from submodule";
  }

  /**
   * Together with getAddRemoteHint below, explains that no remote exists yet and that one must be
   * added before pulling.
   */
  public static String getNoRemoteMessage() {
    return "No remote repository has been found.";
  }

  public static String getAddRemoteHint() {
    return "You first need to add a remote repository to pull from.";
  }

  public static String getMergeInsteadOfRebaseTitle() {
    return "Merge Instead of Rebase";
  }
}
