/*
 * Wizard page where the user picks a free, commercial or non-commercial license after ticking an
 * acceptance box. createControl builds the widgets, preselects a radio, wires every change to
 * updateControls, registers each editor for checkEditor and lays everything out. updateControls
 * enables only the options allowed by the wizard's license type and license path, and only while
 * the box is ticked and the page is editable. commit then branches on the selection. createControl
 * must run before commit or setEditable, because both use the widget fields.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseEditorPanel extends BasePage implements CheckingPage {
    private final String name;
    private final String helpUrl;
    private final LicensePanelSpec pageSpec;
    private final UiContext uiContext;
    private final int textWidth;
    private final LicenseType licenseType;
    private final Path licensePath;
    private final EnableListener listener;
    private final String hint;
    private OptionSelector commercialRadio;
    private OptionSelector freeRadio;
    private OptionSelector nonCommercialRadio;
    private Control freeLabel;
    private Control commercialLabel;
    private Control nonCommercialLabel;
    private OptionCheckBox confirmCheckBox;
    /**
     * Toggled through setEditable and combined with the acceptance box in updateControls.
     */
    private boolean enabled = true;

    public LicenseEditorPanel(@NotNull final String id, @NotNull final String name, @NotNull final SetupWizard wizard, @NotNull final String helpUrl, @NotNull final UiContext uiContext, final int textWidth, @NotNull final LicensePanelSpec pageSpec, @Nullable final Path licensePath, @NotNull final EnableListener listener, @Nullable final String hint) {
        super(id, wizard);
        this.name = name;
        this.helpUrl = helpUrl;
        this.uiContext = uiContext;
        this.textWidth = textWidth;
        this.pageSpec = pageSpec;
        this.licensePath = licensePath;
        this.listener = listener;
        // The license type is read once here, so updateControls and the preselection in
        // createControl keep using this value.
        this.licenseType = ((SetupWizard) getWizard()).getLicenseType();
        this.hint = hint;
    }

    @Override
    public void checkEditor(@NotNull final CheckingEditor editor) throws VetoException {
        // the page may not be left while the confirmation is unchecked
        if (this.confirmCheckBox != null && editor == this.confirmCheckBox && !this.confirmCheckBox.isSelected()) {
            // Only the acceptance box can trigger this veto; the radios always pass. A null box,
            // before createControl has run, lets every editor through.
            throw new VetoException();
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        final Composite composite = LayoutUtil.createComposite(parent);
        // Ticking or unticking the box immediately re-enables or disables the license options
        // through updateControls.
        this.confirmCheckBox = new OptionCheckBox(UiResources.getAcceptLabel(), composite);
        this.confirmCheckBox.addChangeHandler(editor -> this.updateControls());
        // Inner one-row layout that puts the acceptance box and the help link side by side. It is
        // later nested as a single cell of the outer layout.
        final FileChooserBinder fileChooserBinder = new FileChooserBinder(composite);
        fileChooserBinder.addRow();
        fileChooserBinder.add(this.confirmCheckBox.getControl(), 0, fileChooserBinder.addColumn(), false, true, false, true);
        // Some platforms get an extra spacer between the box and the link.
        if (Platform.needsLinkSpacer()) {
            fileChooserBinder.addSpacer();
        }
        // The link opens helpUrl in the browser.
        fileChooserBinder.add(LayoutUtil.createLink(UiResources.getLinkText(), event -> BrowserLauncher.open(this.helpUrl), composite), 0, fileChooserBinder.addColumn(), false, true, false, true);
        final LayoutHint hint = new LayoutHint();
        this.freeRadio = new OptionSelector(this.pageSpec.getFreeTitle(), hint, composite);
        this.freeLabel = ControlFactory.createLabel(this.pageSpec.getFreeDescription(), ImageLoader.getStyles().getDescriptionStyle(), this.textWidth, composite);
        this.commercialRadio = new OptionSelector(this.pageSpec.getCommercialTitle(), hint, composite);
        this.commercialLabel = ControlFactory.createLabel(this.pageSpec.getCommercialDescription(), ImageLoader.getStyles().getDescriptionStyle(), this.textWidth, composite);
        this.nonCommercialRadio = new OptionSelector(this.pageSpec.getNonCommercialTitle(), hint, composite);
        this.nonCommercialLabel = ControlFactory.createLabel(this.pageSpec.getNonCommercialDescription(), ImageLoader.getStyles().getDescriptionStyle(), this.textWidth, composite);
        // With type NONE and no license path, free is preselected. Anything else preselects
        // commercial: a RESTRICTED type without a path still leaves free selectable, while any
        // license path leaves commercial as the only enabled option.
        if (this.licenseType == LicenseType.NONE && this.licensePath == null) {
            this.freeRadio.select();
        } else {
            this.commercialRadio.select();
        }
        // Sets the initial enabled state before the radio handlers below exist; after this, every
        // radio change reaches updateControls through those handlers.
        this.updateControls();
        final ChangeHandler changeHandler = editor -> this.updateControls();
        this.commercialRadio.addChangeHandler(changeHandler);
        this.freeRadio.addChangeHandler(changeHandler);
        this.nonCommercialRadio.addChangeHandler(changeHandler);
        // Routes all three radios and the acceptance box through this page's checkEditor.
        this.registerEditors(this.getEditorRegistry());
        // Handlers and checking registration are already in place when apply runs on these four
        // editors.
        final PrefStore instance = PrefStore.create();
        this.commercialRadio.addTo(instance);
        this.freeRadio.addTo(instance);
        this.nonCommercialRadio.addTo(instance);
        this.confirmCheckBox.addTo(instance);
        instance.apply();
        // Outer grid of an indent column and a fill column. The box-and-link row and each radio
        // start in the indent column, and each description starts in the fill column, so it
        // appears indented under its radio. Large gaps separate the option groups and small gaps
        // tie each radio to its description.
        final FileChooserBinder fileChooserBinder2 = FileChooserBinder.create(composite);
        fileChooserBinder2.addIndentColumn();
        fileChooserBinder2.addFillColumn();
        fileChooserBinder2.add(fileChooserBinder, fileChooserBinder2.addRow(), 0, 1, 2);
        fileChooserBinder2.addLargeGap();
        fileChooserBinder2.add(this.freeRadio, fileChooserBinder2.addRow(), 0, 1, 2);
        fileChooserBinder2.addSmallGap();
        fileChooserBinder2.add(this.freeLabel, fileChooserBinder2.addRow(), 1);
        fileChooserBinder2.addLargeGap();
        fileChooserBinder2.add(this.commercialRadio, fileChooserBinder2.addRow(), 0, 1, 2);
        fileChooserBinder2.addSmallGap();
        fileChooserBinder2.add(this.commercialLabel, fileChooserBinder2.addRow(), 1);
        fileChooserBinder2.addLargeGap();
        fileChooserBinder2.add(this.nonCommercialRadio, fileChooserBinder2.addRow(), 0, 1, 2);
        fileChooserBinder2.addSmallGap();
        fileChooserBinder2.add(this.nonCommercialLabel, fileChooserBinder2.addRow(), 1);
        fileChooserBinder2.addLargeGap();
        return composite;
    }

    @Override
    public void activate() {
        // Next is re-enabled every time the page is shown, even if a previous commit disabled it.
        super.activate();
        ((SetupWizard) getWizard()).setNextEnabled(true);
    }

    @Override
    public final void commit() {
        // Non-commercial disables Next and opens the confirmation dialog with a handler bound to
        // this page. Free, or no selection, disables Next and stores empty license data.
        // Commercial enables Next and advances the wizard at once.
        if (this.nonCommercialRadio.isSelected()) {
            ((SetupWizard) getWizard()).setNextEnabled(false);
            this.showNonCommercialDialog();
        } else if (!this.commercialRadio.isSelected()) {
            ((SetupWizard) getWizard()).setNextEnabled(false);
            this.clearLicense();
        } else {
            ((SetupWizard) getWizard()).setNextEnabled(true);
            ((SetupWizard) getWizard()).next();
        }
    }

    public void setEditable(final boolean enabled) {
        // A repeated value returns early, so updateControls runs only on a real change.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        this.updateControls();
    }

    protected void showNonCommercialDialog() {
        // The dialog counts down 10000 ms before its confirmation boxes unlock. false selects the
        // plain confirm label plus a cancel button, and listener is told whenever both boxes
        // become ticked or stop being so.
        new NonCommercialDialog(this.listener, this.hint, 10000, false, this.uiContext).show(new NonCommercialHandler(this));
    }

    protected void clearLicense() {
        // An empty array, not null, is handed to the wizard as the license data.
        this.saveLicense(new byte[0]);
    }

    private void saveLicense(@Nullable final byte[] data) {
        ((SetupWizard) getWizard()).setLicenseData(data);
    }

    private void registerEditors(final CheckingEditorRegistry checkingEditorRegistry) {
        checkingEditorRegistry.registerCheckingEditor(this.commercialRadio, this);
        checkingEditorRegistry.registerCheckingEditor(this.freeRadio, this);
        checkingEditorRegistry.registerCheckingEditor(this.nonCommercialRadio, this);
        checkingEditorRegistry.registerCheckingEditor(this.confirmCheckBox, this);
    }

    private void updateControls() {
        // For example, enabled true with the box unticked gives editable false, which disables
        // every option whatever the license type.
        final boolean editable = this.enabled && this.confirmCheckBox.isSelected();
        // NONE without a path lets all three options follow editable. RESTRICTED without a path
        // lets free and commercial follow editable and keeps non-commercial off.
        if (this.licenseType == LicenseType.NONE && this.licensePath == null) {
            OptionSelector.setAllEnabled(editable, this.freeRadio, this.commercialRadio, this.nonCommercialRadio);
            this.freeLabel.setEnabled(editable);
            this.commercialLabel.setEnabled(editable);
            this.nonCommercialLabel.setEnabled(editable);
        } else if (this.licenseType == LicenseType.RESTRICTED && this.licensePath == null) {
            OptionSelector.setAllEnabled(editable, this.freeRadio, this.commercialRadio);
            this.freeLabel.setEnabled(editable);
            this.commercialLabel.setEnabled(editable);
            this.nonCommercialRadio.setEnabled(false);
            this.nonCommercialLabel.setEnabled(false);
        } else {
            // only the commercial option remains available
            this.freeRadio.setEnabled(false);
            this.freeLabel.setEnabled(false);
            this.nonCommercialRadio.setEnabled(false);
            this.nonCommercialLabel.setEnabled(false);
            this.commercialRadio.setEnabled(editable);
            this.commercialLabel.setEnabled(editable);
        }
    }
}
