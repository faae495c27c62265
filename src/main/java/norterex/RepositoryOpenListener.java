/*
 * Handles an opened repository by moving to the UI thread with ImageLoader.runInUi and then
 * passing its path to the context's repository opener.
 */
package norterex;

import com.miratra.norterex.AppContext;

class RepositoryOpenListener implements OpenListener {

  final AppWindows owner;
  final AppContext context;

  RepositoryOpenListener ( final AppWindows owner, final AppContext context ) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void onOpened ( final OpenedRepo openedRepo ) {
    final AppContext context = this.context;
    ImageLoader.runInUi ( () -> {
      // open.preferSingleWindow: in the window open, else in a new one
      if ( !new PreferSingleWindowProp ().getValue () ) {
        WindowOpener.open ( context.getProgress (), Category.main ).forceActive ();
      }
      context.getRepoOpener ().open ( openedRepo.getPath () );
    }, openedRepo );
  }

  @Override
  public void onClosed ( final OpenedRepo openedRepo ) {
  }
}
