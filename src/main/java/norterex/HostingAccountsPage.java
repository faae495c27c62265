/*
 * Builds the Hosting preferences page: a single-selection list of the accounts in ProviderState,
 * with the Add, Remove and Test buttons beside it. The list is created in createControl, so show,
 * getSelected and open work only after it has run. Add opens a dialog and passes an accepted
 * account to open. Remove and open change ProviderState at once and redraw the list with show.
 * Test runs the selected account's provider through ProviderRunner.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Preferences > Hosting: the hosting accounts kept in the settings, as the Hosting menu lists them; Add... (the
// "Add Hosting Provider" dialog), Remove and Test (the account's operation) act at once
public final class HostingAccountsPage implements PreferencesPage, HostingPanel {
    private final ViewSettings settings;
    private final ProviderState accounts;
    private final TaskRunner runner;
    private final UiContext ui;
    /**
     * Every button added here, passed to a PrefStore in addListener.
     */
    private final List<Button> buttons = new ArrayList<>();
    private org.eclipse.swt.widgets.List list;

    public HostingAccountsPage(@NotNull ViewSettings settings, @NotNull TaskRunner runner, @NotNull UiContext ui) {
        this.settings = settings;
        this.accounts = ProviderState.of(settings);
        this.runner = runner;
        this.ui = ui;
    }

    @Override
    public String getTitle() {
        return "Hosting";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        return createControl(new PanelContext(ui, settings), parent);
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        // Adds this page's buttons to the given PrefStore.
        addListener(prefs);
    }

    @Override
    @NotNull
    public Control createControl(@NotNull PanelContext context, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        list = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.SINGLE);
        // The list fills the first column and spans four grid rows; the buttons stack in the
        // second column.
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
        addButton(panel, "&Add...", () -> {
            AddHostingProviderPage page = new AddHostingProviderPage(accounts.getItems(), accounts, runner, new UiContext(panel.getShell()));
            page.open(choice -> {
                // Only OK with an account actually created adds anything; a cancelled dialog
                // changes nothing.
                if (choice == OptionPage.OK && page.getCreatedAccount() != null) {
                    open(page.getCreatedAccount());
                }
            });
        });
        addButton(panel, "&Remove", () -> {
            // Removes at once, without asking.
            if (getSelected() != null) {
                remove(getSelected());
            }
        });
        addButton(panel, "&Test", () -> {
            if (getSelected() != null) {
                // The callback is empty, so Test does nothing after the run returns.
                execute(getSelected(), new ActionOptions(true, true), () -> { });
            }
        });
        show();
        return panel;
    }

    private void addButton(@NotNull Composite panel, @NotNull String text, @NotNull Runnable action) {
        Button button = new Button(panel, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        button.addListener(SWT.Selection, e -> action.run());
        buttons.add(button);
    }

    // the accounts as "label (provider): url"
    private void show() {
        list.removeAll();
        for (Object item : accounts.getItems()) {
            HostingAccount account = (HostingAccount) item;
            // Rows are added in the order getItems returns, which getSelected relies on when it
            // maps a row index back to an account.
            list.add(account.getLabel() + " (" + account.getProviderKey() + "): " + account.getUrl());
        }
    }

    @Nullable
    private HostingItem getSelected() {
        // -1 means no selection; otherwise the same index picks the account out of getItems.
        return list.getSelectionIndex() < 0 ? null : (HostingItem) accounts.getItems().get(list.getSelectionIndex());
    }

    // a new account, added to the settings
    @Override
    public void open(@NotNull HostingItem item) {
        accounts.add(item);
        show();
        // After show rebuilds the list, the last row is selected.
        list.select(list.getItemCount() - 1);
    }

    @Override
    public void close(@NotNull HostingItem item) {
        // Only clears the selection; the account stays in the settings.
        list.deselectAll();
    }

    @Override
    public void remove(@NotNull HostingItem item) {
        accounts.remove(item);
        show();
    }

    @Override
    public void addListener(@NotNull PrefStore listener) {
        buttons.forEach(listener::add);
    }

    // runs the account's operation (its provider reads the repositories it can access)
    @Override
    public void execute(HostingItem item, @Nullable ActionOptions options, Runnable callback) {
        // The run is in the foreground unless options say background, and errors are shown unless
        // options say otherwise; null options mean foreground with errors shown. The provider is
        // looked up by the account's key.
        ProviderRunner.run(item, runner, ProviderRegistry.providerFor(((HostingAccount) item).getProviderKey()), options == null || !options.isBackground(),
                           options == null || options.isShowErrors(), ui);
        // Runs as soon as ProviderRunner.run returns.
        callback.run();
    }

    // nothing on the page is checked while editing
    @Override
    public void setContext(@NotNull CheckingEditorRegistry registry) {
    }
}
