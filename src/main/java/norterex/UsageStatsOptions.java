/*
 * Preferences page with checkboxes for avatar images, crash footprints and usage statistics,
 * followed by an explanatory consent text. createPanel calls createLayout, which creates the
 * checkboxes, so it must run before applyTheme, loadSettings or saveSettings. The checkbox
 * factories and createConsentText are static and public, so they need no instance. A ConsentLevel
 * picks which paragraphs the text contains.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsageStatsOptions implements PreferencesPage {
  private final boolean showGravatar;
  final @Nullable AvatarCache avatarCache;
  private final boolean setupMode;
  private final @NotNull ToolRegistry repositoryInfo;

  OptionCheckBox gravatarCheckBox;
  private OptionCheckBox crashReportCheckBox;
  private OptionCheckBox usageStatsCheckBox;

  @NotNull
  public static OptionCheckBox createUsageStatsCheckBox(Composite parent) {
    return new OptionCheckBox("Send usage statistics", parent);
  }

  @NotNull
  public static OptionCheckBox createCrashReportCheckBox(Composite parent) {
    return new OptionCheckBox("Automatically send 'crash footprints' after an internal error has occurred", parent);
  }

  @NotNull
  public static Control createConsentText(@NotNull ToolRegistry repositoryInfo, @NotNull ConsentLevel consentLevel, @NotNull Composite parent) {
    StringBuilder sb = new StringBuilder();
    if (consentLevel == ConsentLevel.full) {
      sb.append("Please help to improve NorteRex's quality by automatically sending 'crash footprints' and usage statistics.");
      sb.append(" ");
    }

    sb.append(" Sent data contains *no potentially sensitive information* like user names, email addresses, file contents, file paths or server names.");
    if (consentLevel != ConsentLevel.full) {
      sb.append(" ");
      sb.append("You can change this option later in the preferences.");
    }

    sb.append("\n\n");

    if (consentLevel != ConsentLevel.usageStatsOnly) {
      sb.append("A sample 'crash footprint' can be found in the [https://www.miratra.com/doc/pages/viewpage.action?pageId=1704366#crash-footprints documentation].");
      sb.append("\n");
    }
    if (consentLevel != ConsentLevel.bugReportsOnly) {
      // The shown location is the usage statistics file resolved under the registry's settings
      // directory and formatted for the label.
      String statsUrl = StatsFormatter.format(UsageStatsFiles.resolve(repositoryInfo.getSettingsDirectory()));
      sb.append("Usage statistics are stored in\n").append(statsUrl).append("\nand sent exactly as it is.");
    }
    // The label wraps at width 400 and gets a ConsentLinkListener for the links embedded in the
    // text.
    return ControlFactory.createLabel(sb.toString(), ImageLoader.fonts().defaultFont(), 400, parent, new ConsentLinkListener());
  }

  public UsageStatsOptions(boolean showGravatar, @Nullable AvatarCache avatarCache, boolean setupMode, @NotNull ToolRegistry repositoryInfo) {
    // A cache may be given only when avatars are shown; with showGravatar false it must be null.
    Check.check(showGravatar || avatarCache == null);
    this.showGravatar = showGravatar;
    this.avatarCache = avatarCache;
    this.setupMode = setupMode;
    this.repositoryInfo = repositoryInfo;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Page API

  @Override
  public String getTitle() {
    return UsageTexts.title();
  }

  @Override
  public @NotNull Control createPanel(@NotNull Composite parent) {
    Composite panel = LayoutUtil.createComposite(parent);
    createLayout(panel);
    return panel;
  }

  @Override
  public void applyTheme(@NotNull PrefStore store) {
    gravatarCheckBox.applyTo(store);
    crashReportCheckBox.applyTo(store);
    usageStatsCheckBox.applyTo(store);
  }

  public FileChooserBinder createLayout(Composite panel) {
    Button clearCacheButton = null;
    if (showGravatar) {
      gravatarCheckBox = new OptionCheckBox("Use gravatar.com to show images for the users", panel);

      if (avatarCache != null) {
        // The clear-cache action's state is refreshed once now and again on every toggle of the
        // avatar checkbox.
        ActionBase clearAction = new ClearCacheButton(this, "Clear Cache");
        clearAction.updateState();
        gravatarCheckBox.addChangeListener(checkBox -> clearAction.updateState());

        clearCacheButton = ButtonFactory.createButton(clearAction, panel);
      }
    }

    crashReportCheckBox = createCrashReportCheckBox(panel);
    // When crash reporting is mandatory the box is checked and disabled, so the user cannot clear
    // it here.
    if (AppEnvironment.get().isCrashReportingMandatory()) {
      crashReportCheckBox.setSelected(true);
      crashReportCheckBox.setEnabled(false);
    }

    usageStatsCheckBox = createUsageStatsCheckBox(panel);

    FileChooserBinder layout = FileChooserBinder.create(panel);
    layout.addFillColumn();
    if (gravatarCheckBox != null) {
      layout.add(gravatarCheckBox, layout.addRow(), 0);
    }
    if (clearCacheButton != null) {
      layout.addGapColumn();
      // The button shares the avatar row in a new column after a gap column, while the first
      // column keeps filling the width.
      layout.add(clearCacheButton, layout.currentRow(), layout.addColumn());
    }
    layout.addGapRow();
    layout.add(crashReportCheckBox, layout.addRow(), 0);
    layout.addSmallGapRow();
    layout.add(usageStatsCheckBox, layout.addRow(), 0);
    layout.addSmallGapRow();
    // The text spans from column 0 across lastColumn()+1 columns, which is every column added so
    // far; for example, a last index of 2 gives a span of 3. Setup mode uses the setup level,
    // otherwise full.
    layout.add(createConsentText(repositoryInfo, setupMode ? ConsentLevel.setup : ConsentLevel.full, panel), layout.addRow(), 0, 1, layout.lastColumn() + 1);
    return layout;
  }

  /**
   * Each checkbox is copied straight into the settings; crash footprints and usage statistics are
   * stored separately.
   */
  public void saveSettings(UserSettings settings) {
    settings.getAvatarSettings().setEnabled(gravatarCheckBox.isSelected());
    settings.setSendCrashFootprints(crashReportCheckBox.isSelected());
    settings.setSendUsageStats(usageStatsCheckBox.isSelected());
  }

  public void loadSettings(UserSettings settings) {
    gravatarCheckBox.setSelected(settings.getAvatarSettings().isEnabled());
    crashReportCheckBox.setSelected(settings.isSendCrashFootprints());
    usageStatsCheckBox.setSelected(settings.isSendUsageStats());
  }
}
