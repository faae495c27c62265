/*
 * Stores a branch's name under the "branch" key of the repository config store, opening an edit
 * before the write and saving after.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchConfigCommand extends ConfigCommandBase {
  public BranchConfigCommand(@NotNull RepoConfig location) {
    super(location);
  }

  public void configureBranch(BranchName cfg) {
    ConfigStore2 store = this.getConfig().getConfig();
    store.beginEdit();
    store.setValue("branch", cfg.getName());
    store.save();
  }
}
