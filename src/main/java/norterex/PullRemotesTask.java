/*
 * Pulls a set of repositories by delegating to PullExecutor.runForRepositories and passing its
 * result back to RepoSetHolder.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PullRemotesTask extends RepoSetHolder {
  final PullExecutor pullTask;
  final PullCommandAction owner;

  PullRemotesTask(PullCommandAction owner, Set set, RepoEnvironment env, PullExecutor pullTask) {
    super(set, env);
    this.owner = owner;
    this.pullTask = pullTask;
  }

  @Override
  protected boolean applyTo(@NotNull Set sources) {
    return pullTask.runForRepositories(sources);
  }
}
