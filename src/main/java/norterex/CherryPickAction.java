/*
 * Cherry-picks the commits selected in the log. The helper receives them in reversed order, so
 * they are applied oldest first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CherryPickAction extends FileActionBase {

  private final @NotNull LogHelper runner;

  public CherryPickAction(@NotNull SelectionModel model, @NotNull RepoEnvironment repoEnvironment) {
    super(model);
    runner = new CherryPickLogHelper(this, "git.cherryPick.log", repoEnvironment);
    init();
  }

  @Override
  protected boolean isEnabledFor(@NotNull SelectionModel model) {
    // Enabled only when the model is valid and at least one commit is selected.
    return model.isValid(true) && getCommits(model).size()>0;
  }

  @Override
  protected void runFor(@NotNull SelectionModel model) {
    final GitFlowContext flowContext = model.getContext(true);
    // Reversing a copy leaves the list returned by the model unchanged.
    final List<TreeItem> commits = new ArrayList<>(getCommits(model));
    Collections.reverse(commits); // the Log's newest first: picked oldest first
    runner.execute(flowContext, commits, model.getSettings());
  }

  private @NotNull List<TreeItem> getCommits(@NotNull SelectionModel model) {
    return model.getCommits(false, true);
  }
}
