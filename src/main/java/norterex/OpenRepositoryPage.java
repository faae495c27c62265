/*
 * Dialog that asks for a local Git or Mercurial repository directory, opens it when valid and
 * otherwise offers to initialize it. checkEditor vetoes unusable paths in the editor. okPressed
 * checks the directory, falling back to its parent when the metadata directory itself was picked,
 * and warns about SVN working copies. Otherwise it shows a confirm dialog whose handler receives
 * this page and the target path. setSelection stores the result and remembers it as the holder's
 * last path before the inherited okPressed runs; callers then read it through the getters.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class OpenRepositoryPage extends AbstractDialog implements CheckingPage {
  private final boolean autoOpen;
  private final RecentRepositories recentRepositories;
  private final RepositoryHolder repositoryHolder;
  private final RepoLocator gitConfig;
  private final HgRepository initGitOption;
  private final MenuItemNamer menuNames;
  private final RepositoryList repositoryChooserModel;

  private PathChooser pathChooser;
  private Path selectedPath;
  private boolean existingRepo;
  private boolean reopenedFromRecent;

  public OpenRepositoryPage(boolean autoOpen,
                            @NotNull RepoLocator gitConfig,
                            @NotNull HgRepository initGitOption,
                            @NotNull RecentRepositories recentRepositories,
                            @NotNull RepositoryHolder repositoryHolder,
                            @NotNull MenuItemNamer menuNames,
                            @NotNull RepositoryList repositoryChooserModel,
                            @NotNull UiContext uiContext) {
    // The description tells the user that an empty directory means a new repository, which matches
    // the initialize branch at the end of okPressed.
    super(268437616,
          "sgOpenRepository",
          "Add existing or create new repository",
          "Specify the local Git or Mercurial repository to open. To create a new repository, specify an empty directory.",
          AbstractImageProvider.getDialogImage(),
          uiContext);

    this.autoOpen = autoOpen;
    this.gitConfig = gitConfig;
    this.initGitOption = initGitOption;
    this.recentRepositories = recentRepositories;
    this.repositoryHolder = repositoryHolder;
    this.menuNames = menuNames;
    this.repositoryChooserModel = repositoryChooserModel;

    setShellTitle(DialogTexts.openRepositoryTitle());
  }

  @Override
  public void checkEditor(@NotNull CheckingEditor editor) throws VetoException {
    // Only the path editor is validated. A null path, a relative path or a path naming an existing
    // regular file is vetoed. An absolute path to a directory, or to a location that does not
    // exist yet, passes because Files.isRegularFile is false for it.
    if (editor == pathChooser.getEditor()) {
      Path selected = pathChooser.getPath();
      if (selected != null && selected.isAbsolute() && !Files.isRegularFile(selected)) return;

      throw new VetoException("Please specify the root directory of a Git or Mercurial repository.");
    }

    // nothing to check
  }

  @Override
  protected @NotNull Control createControl(@NotNull Composite parent) {
    Composite panel = LayoutUtil.createComposite(parent);

    // The chooser starts at the holder's last path, which setSelection updates whenever a
    // repository is accepted.
    pathChooser = RepositoryPathChoosers.create(DialogTexts.repositoryLabel(), repositoryHolder.getLastPath(), recentRepositories, DialogTexts.chooserTitle(), repositoryChooserModel, createContext(), panel);
    FileChooserBinder.layout(pathChooser);

    // Registering with this page as the checker routes the editor through checkEditor, which
    // recognises it by identity.
    getCheckingSupport().registerCheckingEditor(pathChooser.getEditor(), this);
    pathChooser.addListener(changeListener);

    return panel;
  }

  @Override
  protected void okPressed() {
    Path dir = pathChooser.getPath();
    // With no path nothing happens and the dialog stays open.
    if (dir == null) return;

    // If the repository's metadata directory itself was selected, its parent is tried as well.
    Path parent = null;
    if (PathUtils.getFileName(dir).equals(RepoConfig.DOT_GIT.getName()) || PathUtils.getFileName(dir).equals(RepoGraph.METADATA_DIR.getName())) {
      parent = dir.getParent();
    }

    boolean validG = false;
    try {
      // A throw here ends with an error message and a return, so neither Mercurial nor the parent
      // is tried for that directory.
      validG = RepoConfig.checkRepository(dir, gitConfig);
    } catch (GitException2 e) {
      MessageBox.showError(
              "sgOpenRepositoryInvalid",
              DialogTexts.openRepositoryTitle(),
              "Can't open Git repository '" + dir + "'",
              "The repository seems to be invalid. Details:\n\n" + e.getMessage(),
              false,
              createContext());
      return;
    }

    boolean validH = RepoGraph.isRepository(dir);

    Path open = dir;

    // The parent is tried only when neither check accepted the directory itself. It uses the
    // non-throwing isRepository, and open moves to the parent only if one check accepts it.
    if (!validG && !validH && parent != null) {
      validG = RepoConfig.isRepository(parent, gitConfig);
      validH = RepoGraph.isRepository(parent);
      if (validG || validH) {
        open = parent;
      }
    }

    if (validG || validH) {
      // open the repository
      boolean existed = !validH || !autoOpen && validG;
      setSelection(open, false, existed);
      return;
    }

    // lookup SVN working copies
    if (SvnIntegration.isWorkingCopy(open)) {
      MessageBox.showWarning(
              "sgOpenRepositorySvnWorkingCopy",
              DialogTexts.openRepositoryTitle(),
              "Can't open SVN working copy, please re-clone with " + ProductNames.getName() + ".",
              "You are trying to open an existing SVN working copy which is not possible with " + ProductNames.getName() + ". "
              + "Instead, please use " + menuNames.getMenuItemName(ActionIds.CLONE) + " to create a Git clone of your SVN "
              + "repository (i.e. a working copy based on Git instead of SVN).",
              false,
              createContext());
      return;
    }

    final Path init = open;
    String text = "The specified directory does not appear to be a valid Git or Mercurial repository.";

    // gitConfig is checked first, so when both are unavailable only the Mercurial question
    // appears.
    if (!gitConfig.isAvailable()) {
      // can only initialize Mercurial repository
      new ConfirmDialog(
              "sgOpenRepositoryInitializeMercurial",
              DialogTexts.openRepositoryTitle(),
              "Should '" + PathUtils.getFileName(open) + "' be initialized as a new Mercurial repository?",
              text,
              "Initialize",
              false,
              createContext()).open(new InitMercurialHandler(this, init));
    } else if (!initGitOption.isAvailable()) {
      // can only initialize a Git repository
      new ConfirmDialog(
              "sgOpenRepositoryInitializeGit",
              DialogTexts.openRepositoryTitle(),
              "Should '" + PathUtils.getFileName(open) + "' be initialized as a new Git repository?",
              text,
              "Initialize",
              false,
              createContext()).open(new InitGitHandler(this, init));
    } else {
      // can initialize Git or Mercurial repository
      new ConfirmDialog2(
              "sgOpenRepositoryInitializeChooseVcs",
              DialogTexts.openRepositoryTitle(),
              "What VCS should be used to initialize '" + PathUtils.getFileName(open) + "'?",
              text,
              "Git",
              "Mercurial",
              true,
              false,
              createContext()).open(new ChooseVcsHandler(this, init));
    }
  }

  public Path getSelectedPath() {
    return selectedPath;
  }

  public boolean isExistingRepository() {
    return existingRepo;
  }

  public boolean isReopenedFromRecent() {
    return reopenedFromRecent;
  }

  /**
   * The fields and the holder's last path are written before the inherited okPressed runs, so the
   * getters already return this selection.
   */
  void setSelection(Path selection, boolean reopenedFromRecent, boolean existingRepo) {
    this.selectedPath = selection;
    this.reopenedFromRecent = reopenedFromRecent;
    this.existingRepo = existingRepo;

    repositoryHolder.setLastPath(selection);

    super.okPressed();
  }
}
