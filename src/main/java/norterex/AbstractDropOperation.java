/*
 * Base class for drag-and-drop operations. It stores the menu texts, the repository key and the
 * environment. When execute runs, it asks the subclass for a job and runs it through the
 * environment's git context, labelled with the title. isEnabled and isConfirmRequired return true
 * unless a subclass overrides them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDropOperation implements DropOperation {
  private final String title;
  private final String description;
  private final RepoKey repoKey;
  private final RepoEnvironment environment;

  protected AbstractDropOperation(@NotNull String title, @NotNull String description, @NotNull RepoKey repoKey, @NotNull RepoEnvironment environment) {
    this.description = description;
    this.title = title;
    this.repoKey = repoKey;
    this.environment = environment;
  }

  @NotNull
  protected abstract AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui);

  @NotNull
  @Override
  public final String getTitle() {
    // The menu text comes from the description constructor argument, while getDetail returns the
    // title argument; DropHandler passes texts like "Merge 'x'" as the description.
    return description;
  }

  @NotNull
  @Override
  public String getDetail() {
    return title;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isConfirmRequired() {
    return true;
  }

  @Override
  public final void execute() {
    // A new job is built on every execute call, using the environment's browser as the UI context.
    final AbortStep job = createJob(repoKey, environment.getBrowser());
    environment.getGitContext().run(job, new ActionLabel(title));
  }
}
