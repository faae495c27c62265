/*
 * Window page that hosts a Git or Hg tools view, chosen once by gitMode, and ties it to settings
 * events, repository selection events, a menu bar and a title built from the selected
 * repositories. The constructor builds the view, tab holder, action provider and listeners and
 * then calls initLayout. initialize refreshes the view, builds the menu and subscribes to settings
 * topics; dispose removes the listener and subscriptions. Most other page callbacks forward to the
 * tools view.
 */
package norterex;

import java.util.Set;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.ServiceHub;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolsPage extends AbstractPage {

  private final AppContext context;

  private final EventBus eventBus;
  private final SettingsStore settingsStore;
  private final SettingsListener settingsListener;

  private final RepositoryEvents repositoryListener;
  private final RepositoryModel selectionModel;

  private final boolean gitMode;

  final ToolsView toolsView;

  private final TabHolder tabs;
  private final ActionProvider toolsSettings;
  private final AbstractMenuBarHolder menuBarHolder;
  /**
   * Null until createShellContent runs; rebuildMenu and MenuBarHolder read it, so they need that
   * call to have happened first.
   */
  WindowPanel windowPanel;

  public ToolsPage ( @NotNull final AppContext context, final boolean gitMode ) {
    super ( context );

    this.context = context;
    this.gitMode = gitMode;

    final ServiceHub services = context.getServices ();

    this.eventBus = services.getEventBus ();
    this.settingsStore = context.getUi ().getLayout ().getSettingsStore ();

    toolsView = gitMode ? new GitToolsView ( context.getGit (), this ) : new HgToolsView ( context.getHg (), this );

    tabs = new TabHolder ();
    setTabs ( tabs );

    toolsSettings = new ToolsActionProvider ( this, services.getProviderSettings () );

    tabs.add ( "tools", toolsSettings );

    // One listener serves all four subscribed topics and checks which keys the change set holds.
    // Only the toolbar key matching the page's mode rebuilds the menu, so an Hg page ignores
    // settings.toolbar.git.
    settingsListener = defs -> {
      if ( defs.contains ( "settings.preferences.accelerators" ) ) {
        updateAccelerators ();
      }

      if ( ToolsPage.this.gitMode ) {
        if ( defs.contains ( "settings.toolbar.git" ) ) {
          rebuildMenu ();
        }
      }
      else {
        if ( defs.contains ( "settings.toolbar.hg" ) ) {
          rebuildMenu ();
        }
      }

      if ( defs.contains ( "settings.preferences.tools" ) ) {
        toolsSettings.refresh ();
      }
    };

    repositoryListener = new RepositoryListener ( this );

    this.selectionModel = services.getSelectionModel ();
    // Registered here and removed only in dispose, so the page keeps receiving repository events
    // until it is disposed.
    this.selectionModel.addListener ( repositoryListener );

    menuBarHolder = new MenuBarHolder ( this );

    initLayout ();
  }

  @Override
  protected Control createShellContent ( @NotNull final Shell parent ) {
    windowPanel = WindowPanel.create ( parent );
    return windowPanel.getControl ();
  }

  @Override
  protected @NotNull Control createPanel ( @NotNull final Composite parent ) {
    return toolsView.createPanel ( parent );
  }

  @Override
  protected void restoreLayout ( @NotNull final Shell parent ) {
    settingsStore.restore ( toolsView.getToolbarModel (), tabs, parent );
    updateAccelerators ();
  }

  @Override
  protected void initialize ( @NotNull final Shell parent ) {
    super.initialize ( parent );

    updateTitle ();
    toolsView.refresh ();
    rebuildMenu ();

    // All four topics share settingsListener, so the single unsubscribe call in dispose removes
    // them together.
    eventBus.subscribe ( "settings.preferences.accelerators", settingsListener );
    eventBus.subscribe ( "settings.toolbar.git", settingsListener );
    eventBus.subscribe ( "settings.toolbar.hg", settingsListener );
    eventBus.subscribe ( "settings.preferences.tools", settingsListener );
  }

  @Override
  protected void attachPanels ( final Shell shell ) {
    toolsView.attach ( shell, menuBarHolder, toolsSettings );
  }

  @Override
  protected void dispose () {
    selectionModel.removeListener ( repositoryListener );
    reload ();

    eventBus.unsubscribe ( settingsListener );
    toolsView.dispose ();

    super.dispose ();
  }

  @Override
  protected @NotNull PageState getState () {
    return toolsView.getState ();
  }

  @Override
  protected void setActive ( final boolean active ) {
    toolsView.setActive ( active );
  }

  @Override
  protected void reload () {
    toolsView.reload ();
  }

  @Override
  public @NotNull ToolsView getToolsView () {
    return toolsView;
  }

  /**
   * Builds the selection text first, then the common prefix and workspace text. One repo gives
   * "name - [aliased path] - ". Three repos that are exactly one group give "group - [3 Git
   * repositories] - ". Three other repos give "3 Git repositories - ". An empty selection adds
   * nothing.
   */
  public void updateTitle () {
    ImageLoader.init ();

    final StringBuilder buf = new StringBuilder ();

    final Set<RepoRef2> selRefs = toolsView.getSelectedRepos ();
    if ( selRefs.size () > 0 ) {
      if ( selRefs.size () == 1 ) {
        final RepoRef2 repoRef = selRefs.iterator ().next ();

        buf.append ( repoRef.getName () );
        buf.append ( " - [" );
        buf.append ( PathAliases.getInstance ().alias ( PathUtils.normalize ( repoRef.getPath () ) ) );
        buf.append ( "] - " );
      }
      else {
        final RepoGroup group = findCommonGroup ( selRefs );
        if ( group != null ) {
          buf.append ( group.getName () );
          buf.append ( " - [" );
        }

        buf.append ( selRefs.size () );
        buf.append ( " " );
        // The repository kind is taken from the view's class, not from gitMode.
        buf.append ( toolsView instanceof GitToolsView ? "Git" : "Hg" );
        buf.append ( " repositories" );

        if ( group != null ) {
          buf.append ( "]" );
        }

        buf.append ( " - " );
      }
    }

    appendTitlePrefix ( buf );
    TitleBuilder.append ( context.getWorkspace (), context.getSettings (), buf );

    setTitle ( buf.toString () );
  }

  @Override
  public void setSelection ( @NotNull final Set<RepoRef2> refs, final boolean keepSelection, final boolean activate ) {
    // The selection must not be empty, and only its first repository is checked against the page's
    // Git or Hg mode.
    Check.check ( refs.size () > 0 );
    Check.check ( refs.iterator ().next ().isGitRepo () == gitMode );
    toolsView.setSelection ( refs, keepSelection, activate );
    updateTitle ();
  }

  @Override
  public RepoSelection getRepoSelection () {
    return toolsView.getRepoSelection ();
  }

  // Returns the group only if the selection consists of exactly all repositories of that group.
  @Nullable
  private RepoGroup findCommonGroup ( final Set<RepoRef2> selRefs ) {
    final RepositoryModel model = context.getRepoModel ();
    // Runs inside the model's read call. Groups are compared by reference, and the first mismatch
    // returns null. An all-ungrouped selection stays null, and a group whose repository set
    // differs, say 2 of 3 selected, also gives null.
    return model.read ( () -> {
      RepoGroup common = null;
      boolean isFirst = true;

      for ( final RepoRef2 ref : selRefs ) {
        final RepoGroup group = model.getGroup ( ref );

        if ( isFirst ) {
          isFirst = false;
          common = group;
        }
        else if ( common != group ) {
          return null;
        }
      }

      if ( common != null && !model.getRepos ( common ).equals ( selRefs ) ) {
        return null;
      }

      return common;
    } );
  }

  private void rebuildMenu () {
    final ToolbarModel model = toolsView.getToolbarModel ();
    final ActionManager actionManager = toolsView.getActionManager ();

    // The holder is cleared before the current toolbar actions are installed on the panel and the
    // panel's menu is replaced with a freshly built one.
    menuBarHolder.clear ();
    actionManager.install ( windowPanel, model );

    final Menu menu = MenuFactory.create ( MenuType.P, model, getActions () );
    windowPanel.setMenu ( menu );
  }

  private void updateAccelerators () {
    // Adds every tools view action to the context's task queue; this runs on layout restore and
    // when accelerator settings change.
    final TaskQueue queue = context.getTasks ().get ();

    for ( final ActionBase action : toolsView.getActions () ) {
      queue.add ( action );
    }
  }
}
