package norterex;

import org.jetbrains.annotations.NotNull;

// the non-commercial use was confirmed: the wizard goes on without a licence file
final class NonCommercialHandler extends AbstractTask {

    private final LicenseEditorPanel panel;

    NonCommercialHandler(@NotNull LicenseEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void execute() {
        SetupWizard wizard = panel.getWizard();
        wizard.setLicenseData(new byte[0]);
        wizard.setNonCommercial(true);
        wizard.setNextEnabled(true);
        wizard.next();
    }
}
