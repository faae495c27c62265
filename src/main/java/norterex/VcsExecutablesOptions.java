/*
 * Builds and reads the preference controls for the Git executable and, when
 * CachedVersionProbe.hgSupport is set, the Mercurial executable. createControls creates the
 * choosers, download-hint links, an optional pre-installed Git checkbox and an optional search
 * link, and lays them out. It must run before any other method that touches a chooser. The apply
 * methods fill each chooser's history, the get methods turn the chosen path into a checked Path
 * through resolveExecutable, and applyTo persists whatever controls were created.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VcsExecutablesOptions {
  /**
   * Decides whether createControls creates the pre-installed checkbox; when it does not, the field
   * stays null and the checkbox methods ignore it.
   */
  private final boolean allowPreinstalledGit;

  private FileChooser gitChooser;
  private OptionCheckBox preinstalledCheckBox;
  private FileChooser hgChooser;

  public VcsExecutablesOptions(boolean allowPreinstalledGit) {
    this.allowPreinstalledGit = allowPreinstalledGit;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Git Section

  public void applyGitPaths(@Nullable Path gitExecutable, List<String> activePaths) {
    // The current path is formatted with the chooser's own formatter and shown together with the
    // list of active paths; a null executable shows no current path.
    String pathsString = gitExecutable != null ? gitChooser.getPathFormatter().format(gitExecutable) : "";
    ((ComboEditor)gitChooser.getEditor()).setHistory(activePaths, pathsString);
  }

  /**
   * @return null if the chooser holds no path
   */
  @Nullable
  public Path getGitExecutable() throws MissingFileException {
    return resolveExecutable(gitChooser, "Please specify the 'git' executable.");
  }

  public boolean isPreinstalledGitSelected() {
    // False when the checkbox was never created.
    return preinstalledCheckBox != null &&
           preinstalledCheckBox.isSelected();
  }

  public void setPreinstalledGit(boolean selected) {
    if (preinstalledCheckBox != null) {
      preinstalledCheckBox.setSelected(selected);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Hg Section

  public void applyHgPaths(Path hgExecutable, List<String> activePaths) {
    // Asserts hgSupport, because hgChooser exists only when that flag was set during
    // createControls.
    Check.check(CachedVersionProbe.hgSupport);

    String pathsString = hgExecutable != null ? hgChooser.getPathFormatter().format(hgExecutable) : "";
    ((ComboEditor)hgChooser.getEditor()).setHistory(activePaths, pathsString);
  }

  /**
   * @return null if the chooser holds no path
   */
  @Nullable
  public Path getHgExecutable() throws MissingFileException {
    Check.check(CachedVersionProbe.hgSupport);
    return resolveExecutable(hgChooser, "Please specify the 'hg' executable.");
  }

  ///////////////////////////////////////////////////////////////////////////
  // UI

  public CheckingEditor getGitControl() {
    return gitChooser.getEditor();
  }

  @Nullable
  public OptionCheckBox getPreinstalledCheckBox() {
    return preinstalledCheckBox;
  }

  public CheckingEditor getHgControl() {
    Check.check(CachedVersionProbe.hgSupport);
    return hgChooser.getEditor();
  }

  public @NotNull FileChooserBinder createControls(String macLibraryDetailsFilenameKey, UiContext context, @Nullable Listener locationSearcher, @NotNull Composite parent) {
    // Only Windows gets an executable filter; other platforms pass null to LabelBuilder.
    FileFilter exeFilter = Platform.isWindows() ? new FileFilter("Executables (*.exe)", "*.exe") : null;

    // Git

    LocalizedString preferenceKey = new LocalizedString(macLibraryDetailsFilenameKey);

    ExecutableLocations gitLocations = ExecutableLocations.getDefault();
    gitChooser = FileChooser.create(gitLocations, LabelBuilder.create(exeFilter, preferenceKey, "Select Git Executable"),
                                    context, parent);

    // For an SWT Link the event text is the clicked anchor's href, so each download link opens its
    // target in the browser.
    final Listener hyperlinkListener = event -> BrowserLauncher.open(event.text);

    final Control gitDownloadLink = createLink(getGitDownloadHint(), hyperlinkListener, parent);
    // The asterisk refers to the restart note laid out below the checkbox.
    preinstalledCheckBox = allowPreinstalledGit ?
                           new OptionCheckBox("Use pre-installed (\"system\") Git-Flow*", parent) :
                           null;

    // Mercurial

    Control mercurialDownloadLink = null;
    if (CachedVersionProbe.hgSupport) {
      HgExecutableLocations hgLocations = HgExecutableLocations.getDefault();
      hgChooser = FileChooser.create(hgLocations, LabelBuilder.create(exeFilter, preferenceKey, "Select Mercurial Executable"),
                                     context, parent);

      mercurialDownloadLink = createLink(getHgDownloadHint(), hyperlinkListener, parent);
    }

    // Further Infos

    Control searchLink = null;
    // With a searcher, the Mercurial chooser and its link are still created and laid out but
    // hidden.
    if (locationSearcher != null) {
      searchLink = createLink("<a href=\"search\">Search</a> common installation locations.", locationSearcher, parent);
      if (hgChooser != null && mercurialDownloadLink != null) {
        hgChooser.setVisible(false);
        mercurialDownloadLink.setVisible(false);
      }
    }

    // Layout

    FileChooserBinder layout = new FileChooserBinder(parent);
    // Five columns: 0 for the chooser editors, 2 filling for links and text, 4 for browse buttons,
    // with spacers at 1 and 3.
    layout.addColumn();
    layout.addSpacerColumn();
    layout.addFillColumn();
    layout.addSpacerColumn();
    layout.addColumn();

    // Git

    layout.add(gitChooser.getEditor(), layout.addRow(), 0);
    layout.add(gitChooser.getBrowseButton(), layout.currentRow(), 4);
    layout.addSmallGapRow();
    // Link rows start at column 2 and span three columns, so they reach the browse-button column.
    layout.add(gitDownloadLink, layout.addRow(), 2, 1, 3, true, true, true, false);
    if (preinstalledCheckBox != null) {
      layout.addSmallGapRow();
      layout.add(preinstalledCheckBox.getButton(), layout.addRow(), 2, 1, 3, true, true, true, false);
      layout.addSmallGapRow();
      // The note's wrap width scales with the parent's display scale.
      layout.add(ControlFactory.createLabel("*) this option requires an application restart to be applied", ImageLoader.fonts().defaultFont(), 400 * TextPresenter.scale(parent), parent),
                 layout.addRow(), 2, 1, 3, true, true, true, false);
    }
    if (searchLink != null) {
      layout.addGapRow();
      layout.add(searchLink, layout.addRow(), 2, true, true, true, false);
    }

    // Mercurial

    if (hgChooser != null && mercurialDownloadLink != null) {
      layout.addGapRow();
      layout.add(hgChooser.getEditor(), layout.addRow(), 0);
      layout.add(hgChooser.getBrowseButton(), layout.currentRow(), 4);
      layout.addSmallGapRow();
      layout.add(mercurialDownloadLink, layout.addRow(), 2, 1, 3, true, true, true, false);
    }

    return layout;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Persist settings

  public void applyTo(PrefStore store) {
    // gitChooser exists once createControls has run; the checkbox and the Mercurial chooser are
    // persisted only if they were created.
    gitChooser.applyTo(store);
    if (preinstalledCheckBox != null) {
      preinstalledCheckBox.applyTo(store);
    }
    if (hgChooser != null) {
      hgChooser.applyTo(store);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Utils

  public Control getGitPanel() {
    return gitChooser.getPanel();
  }

  private Control createLink(String html, Listener linkListener, Composite parent) {
    Link link = LayoutUtil.createLink(html, linkListener, parent);
    link.setFont(ImageLoader.fonts().defaultFont());
    return link;
  }

  private String getGitDownloadHint() {
    if (Platform.isWindows()) {
      return "Download Git for Windows from <a href=\"http://git-scm.com/download/win\">git-scm.com</a>.";
    } else if (Platform.isMac()) {
      return "Download Git for macOS from <a href=\"http://git-scm.com/download/mac\">git-scm.com</a>.";
    } else {
      return "Use your favorite package manager to install Git or download from <a href=\"http://git-scm.com/downloads\">git-scm.com</a>.";
    }
  }

  private String getHgDownloadHint() {
    // Appended to every platform's Mercurial hint.
    String suffix = " Versions from 4.7 to 4.7.x are supported.";
    if (Platform.isWindows()) {
      return "Download Mercurial from <a href=\"https://www.mercurial-scm.org/release/windows\">www.mercurial-scm.org</a>." + suffix;
    } else if (Platform.isMac()) {
      return "Download Mercurial from <a href=\"https://www.mercurial-scm.org/downloads\">www.mercurial-scm.org</a>." + suffix;
    } else {
      return "Use your favorite package manager to install Mercurial." + suffix;
    }
  }

  /**
   * @return null if the chooser holds no path
   */
  @Nullable
  private static Path resolveExecutable(FileChooser chooser, String missingMessage) throws MissingFileException {
    // An empty chooser returns null. A missing path throws the does-not-exist error and a
    // directory throws the not-a-file error; both errors name the chooser's editor and carry the
    // caller's message.
    Path executable = chooser.getPath();
    if (executable == null) {
      return null;
    }
    if (!Files.exists(executable)) {
      throw new MissingFileException(chooser.getEditor(), "sgExecutablesPathDoesNotExist",
                                     missingMessage,
                                     "The specified path does not exist.");
    }

    if (!Files.isRegularFile(executable)) {
      throw new MissingFileException(chooser.getEditor(), "sgExecutablesPathDoesNotPointToFile",
                                     missingMessage,
                                     "The specified path does not point to a file.");
    }
    return executable;
  }

}
