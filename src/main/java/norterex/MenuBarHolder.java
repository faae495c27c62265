/*
 * Gives the base menu bar holder one ToolsPage's action manager and window panel, read from the
 * page on each call rather than stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MenuBarHolder extends AbstractMenuBarHolder {

  final ToolsPage page;

  MenuBarHolder ( final ToolsPage page ) {
    this.page = page;
  }

  @Override
  protected @NotNull ActionManager getActionManager () {
    return page.getToolsView ().getActionManager ();
  }

  @Override
  protected @NotNull WindowPanel getWindowPanel () {
    return page.windowPanel;
  }
}
