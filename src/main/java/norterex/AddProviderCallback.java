/*
 * Runs when the Add Hosting Provider dialog closes: only on OK with an account created on the page
 * does it add the account to the action's state and report it to the user.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the account created in the "Add Hosting Provider" dialog to the configured accounts.
 */
final class AddProviderCallback implements DialogCallback {
    private final AddProviderAction action;
    private final AddHostingProviderPage page;

    AddProviderCallback(@NotNull AddProviderAction action, @NotNull AddHostingProviderPage page) {
        this.action = action;
        this.page = page;
    }

    @Override
    public void onResult(int choice) {
        HostingAccount account = this.page.getCreatedAccount();
        // Cancel, or OK without an account, does nothing.
        if (choice == OptionPage.OK && account != null) {
            this.action.state.add(account);
            this.action.parent.sink.show("Hosting provider account '" + account.getLabel() + "' added.");
        }
    }
}
