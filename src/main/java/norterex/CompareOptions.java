/*
 * Preferences page that pairs a compare panel offering the PRIMARY and SECONDARY compare modes
 * with a checkbox for comparing against the working tree even when every change is staged.
 * createPanel creates the checkbox, so it must run before applyTheme, loadSettings or
 * saveSettings. Each of those three forwards to the panel and to the checkbox, and the settings
 * object carries both values.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CompareOptions implements PreferencesPage {
  private final ComparePanel comparePanel;

  private OptionCheckBox compareWithWorkingTreeCheckBox;

  public CompareOptions(int startMode, UiContext uiContext) {
    // This order is the order the panel receives; startMode is passed on unchanged to choose the
    // mode shown first.
    List<CompareMode> modes = Arrays.asList(new CompareMode[]{CompareModes.PRIMARY, CompareModes.SECONDARY});
    comparePanel = new ComparePanel(uiContext, startMode, modes);
  }

  @Override
  public String getTitle() {
    return CompareLabels.title();
  }

  @Override
  public @NotNull Control createPanel(@NotNull Composite parent) {
    Composite panel = LayoutUtil.createComposite(parent);

    Control compareControl = comparePanel.createControl(panel);
    compareWithWorkingTreeCheckBox =
      new OptionCheckBox("Compare with working tree, even if all changes are staged", panel);

    // One filling column: row 0 fills with the compare panel, row 1 is a gap and row 2 holds the
    // checkbox.
    FileChooserBinder layout = FileChooserBinder.create(panel);
    layout.addFillColumn();
    layout.addFillRow();
    layout.addGapRow();
    layout.addRow();
    layout.add(compareControl, 0, 0);
    layout.add(compareWithWorkingTreeCheckBox, 2, 0);

    return panel;
  }

  @Override
  public void applyTheme(@NotNull PrefStore store) {
    compareWithWorkingTreeCheckBox.applyTo(store);
    comparePanel.applyTo(store);
  }

  public void loadSettings(CompareSettings settings) {
    comparePanel.load(settings);
    compareWithWorkingTreeCheckBox.setSelected(settings.isCompareWithWorkingTree());
  }

  public void saveSettings(CompareSettings settings) {
    comparePanel.save(settings);
    settings.setCompareWithWorkingTree(compareWithWorkingTreeCheckBox.isSelected());
  }
}
