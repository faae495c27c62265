/*
 * Task that updates one submodule. execute wraps the path in a one-element list and runs a
 * SubmoduleTask through the environment's git context under the pull-submodule title.
 */
package norterex;

import java.util.Collections;

class SubmoduleUpdateTask extends AbstractTask {
  final RepoEnvironment env;

  final RefKeyPath submodule;

  SubmoduleUpdateTask(RepoEnvironment env, RefKeyPath submodule) {
    this.env = env;
    this.submodule = submodule;
  }

  @Override
  protected void execute() {
    final ActionLabel title = new ActionLabel(PullMessages.getPullSubmoduleTitle());
    final SubmoduleTask submoduleUpdateTask = new SubmoduleTask(Collections.singletonList(submodule), env);
    env.getGitContext().run(submoduleUpdateTask, title);
  }
}
