/*
 * Repository event listener for one ToolsPage that acts on two events only: a removed repository
 * refreshes the page's tools view, and a change to the repository set updates the page title.
 * Additions, updates and group changes are ignored.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryListener implements RepositoryEvents {

  final ToolsPage page;

  RepositoryListener ( final ToolsPage page ) {
    this.page = page;
  }

  @Override
  public void onRepositoryAdded ( @NotNull final RepoHandle h ) {
  }

  @Override
  public void onRepositoryUpdated ( @NotNull final RepoRef2 ref, final boolean activate ) {
  }

  @Override
  public void onRepositoryRemoved ( @NotNull final RepoHandle h ) {
    page.getToolsView ().refresh ();
  }

  @Override
  public void onRepositoriesChanged ( @NotNull final Set<RepoRef2> refs ) {
    page.updateTitle ();
  }

  @Override
  public void onGroupsChanged ( @NotNull final Set<RepoGroup> added, @NotNull final Set<RepoGroup> removed, @NotNull final Set<RepoGroup> changed ) {
  }
}
