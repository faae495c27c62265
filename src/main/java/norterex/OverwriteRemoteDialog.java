/*
 * Confirmation dialog that adds an "Overwrite remote changes" checkbox below the inherited dialog
 * area and keeps OK disabled until that box is checked. createDialogArea wraps the base area in a
 * new composite and stacks both in rows laid out by FileChooserBinder.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class OverwriteRemoteDialog extends ConfirmDialog {
    private OptionCheckBox overwriteCheckbox;

    OverwriteRemoteDialog(String configGroup,
                          String configKey,
                          String title,
                          String message,
                          String okLabel,
                          boolean hasCancel,
                          UiContext ui) {
        super(configGroup, configKey, title, message, okLabel, hasCancel, ui);
    }

    @Override
    protected Control createDialogArea(Composite parent, int buttonCount, PrefStore prefs) {
        Composite composite = LayoutUtil.createComposite(parent);
        Control baseArea = super.createDialogArea(composite, buttonCount, prefs);
        overwriteCheckbox = new OptionCheckBox("Overwrite remote changes", composite);
        overwriteCheckbox.load(prefs);
        // OK starts disabled even when the loaded preference checks the box; only a later change
        // event enables it.
        getOkButton().setEnabled(false);
        // OK is only enabled while the overwrite option is checked
        overwriteCheckbox.addListener(new SmartCheckBox.Listener() {
            public void onChanged(SmartCheckBox sender) {
                getOkButton().setEnabled(overwriteCheckbox.isChecked());
            }
        });
        FileChooserBinder layout = FileChooserBinder.create(composite);
        layout.startRow();
        layout.noMargins();
        layout.noSpacing();
        layout.add(baseArea, 0, 0, 1, 2);
        layout.endRow();
        // The checkbox goes in the row after the base area and also spans two columns.
        layout.add(overwriteCheckbox, layout.currentRow(), 0, 1, 2);
        return composite;
    }
}
