/*
 * Wires the macOS application menu's About, Preferences and Quit items to subclass callbacks and
 * to an exit request on an AppFrame. installMacMenu relabels About and Quit with the application
 * name and lets subclasses add items just after Preferences through onMenuInserted. It then
 * attaches one shared listener to all three items, which tells them apart by widget identity.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

public abstract class MacApplicationMenu {

  protected abstract void onAbout();

  protected abstract void onPreferences();

  protected MacApplicationMenu() {
  }

  /**
   * Throws CommitNetException when the display has no system menu or when the About, Preferences
   * or Quit item is missing.
   */
  public final void installMacMenu(final @NotNull String appName, final @NotNull AppFrame frame, final @NotNull Display display) {
    final Menu systemMenu = display.getSystemMenu();
    if (systemMenu == null) {
      throw new CommitNetException("no system menu supported");
    }
    final MenuItem about = findMenuItem(systemMenu, SWT.ID_ABOUT);
    about.setText(TextStyler.formatLabel("About " + appName, WidgetStyle.menuItem, systemMenu.getParent()));
    final MenuItem preferences = findMenuItem(systemMenu, SWT.ID_PREFERENCES);
    // The insertion index is the slot right after Preferences; if Preferences sits at index 2,
    // subclasses receive 3.
    onMenuInserted(systemMenu, systemMenu.indexOf(preferences) + 1);
    final MenuItem quit = findMenuItem(systemMenu, SWT.ID_QUIT);
    quit.setText("Quit " + appName);

    final Listener asl = event -> {
      if (event.widget == about) {
        onAbout();
      } else if (event.widget == preferences) {
        onPreferences();
      } else if (event.widget == quit) {
        // Cancels the default quit so that frame.requestExit decides whether the application
        // actually ends.
        event.doit = false;
        LoggerFactory.getLogger("osx.applicationMenu").info("exit request");
        frame.requestExit();
      }
    };
    about.addListener(SWT.Selection, asl);
    preferences.addListener(SWT.Selection, asl);
    quit.addListener(SWT.Selection, asl);
  }

  protected void onMenuInserted(Menu systemMenu, int indexOf) {
  }

  private static MenuItem findMenuItem(Menu systemMenu, int swtId) {
    for (MenuItem menuItem : systemMenu.getItems()) {
      if (menuItem.getID() == swtId) {
        return menuItem;
      }
    }
    throw new CommitNetException("No menu item with ID " + swtId + " found.");
  }
}
