/*
 * Shows a dialog page where the user picks a hosting provider and configures a new account for it.
 * The form itself is built and run by a ProviderSelector. Pressing OK only asks the selector to
 * submit. The dialog closes through the selector's completion callback, and only once the entered
 * settings pass validation. After that, the accepted account can be read through
 * getCreatedAccount.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddHostingProviderPage extends ConfigDialogBase {
    private final ProviderSelector providerSelector;
    private HostingAccount createdAccount;

    public AddHostingProviderPage(@NotNull Collection repos, @NotNull ProviderState context, @NotNull TaskRunner runner, @NotNull UiContext uiContext) {
        super(268437600, "sgHostingProviderAdd", "Configure a new hosting provider account", "Select for which hosting provider you want to configure a new account.", uiContext);

        this.providerSelector = new ProviderSelector(false, null, () -> {
            return repos;
        }, context, (category, name, monitor) -> {
            ProviderRunner.run(monitor, runner, category, false, true, uiContext);
        }, (account, settings) -> {
            // If the settings fail validation, the dialog stays open and createdAccount is left
            // unchanged. The callback calls super.okPressed rather than okPressed, because this
            // class's own override would call submit again.
            if (ProviderSelector.validate(repos, settings, account, uiContext)) {
                this.createdAccount = account;
                super.okPressed();
            }

        }, runner, uiContext);
        this.setTitle("Add Hosting Provider");
        this.getOkButton().setText("Add");
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Control control = this.providerSelector.build(this.getTitle(), parent);
        return control;
    }

    @Override
    protected void okPressed() {
        this.providerSelector.submit();
    }

    @Nullable
    public HostingAccount getCreatedAccount() {
        return this.createdAccount;
    }
}
