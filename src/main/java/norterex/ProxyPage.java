/*
 * Builds a two-column SWT panel with an enable checkbox, host and port fields and a description,
 * and moves values between these controls and ProxySettings. createPanel must run before load,
 * store, applyTheme or validateAndRun, because they use the controls it creates. The host and port
 * fields are enabled only while the checkbox is ticked; updateEnabled keeps them so on load and on
 * each checkbox change.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

// the Proxy page of the preferences: host and port of the HTTP proxy
public final class ProxyPage implements PreferencesPage {

    private final String productName;
    private final String description;
    private final int width;
    private OptionCheckBox enabledCheck;
    private Text hostText;
    private Text portText;

    public ProxyPage(@NotNull String productName, @NotNull String description, int width) {
        this.productName = productName;
        this.description = description;
        this.width = width;
    }

    @Override
    public String getTitle() {
        return "Proxy";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        enabledCheck = new OptionCheckBox("Use a proxy for the connections of " + productName, panel);
        // Spans both grid columns, so the checkbox gets its own row above the label and field
        // pairs.
        enabledCheck.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        ControlFactory.createLabel("Host:", null, panel);
        hostText = new Text(panel, SWT.BORDER);
        hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ControlFactory.createLabel("Port:", null, panel);
        portText = new Text(panel, SWT.BORDER);
        portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Control text = ControlFactory.createLabel(description, null, width, panel);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        enabledCheck.addChangeHandler(editor -> updateEnabled());
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        enabledCheck.apply(prefs);
    }

    public void load(@NotNull ProxySettings settings, @NotNull CredentialsContext context) {
        enabledCheck.setValue(settings.isEnabled());
        hostText.setText(settings.getHost());
        portText.setText(String.valueOf(settings.getPort()));
        updateEnabled();
    }

    public void store(@NotNull ProxySettings settings) {
        // The host is trimmed, and an unparsable port is stored as -1 by parsePort. store does no
        // checking itself; the checks are in validateAndRun.
        settings.set(enabledCheck.getValue(), hostText.getText().trim(), parsePort());
    }

    // runs the task if the proxy is off or host and port are valid; else tells what is wrong
    public void validateAndRun(@NotNull CredentialsContext context, @NotNull Runnable task) {
        String problem = null;
        // The checks apply only while the proxy is enabled, so a disabled proxy with an empty host
        // still runs the task. The host is checked before the port, so only the first problem is
        // reported.
        if (enabledCheck.getValue()) {
            if (hostText.getText().trim().isEmpty()) {
                problem = "Please enter the proxy's host.";
            }
            else if (parsePort() <= 0) {
                problem = "Please enter the proxy's port (1-65535).";
            }
        }
        if (problem == null) {
            task.run();
            return;
        }
        Shell shell = context.getShell();
        // If there is a problem and no live shell, nothing is shown and the task is not run.
        if (shell != null && !shell.isDisposed()) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText(getTitle());
            box.setMessage(problem);
            box.open();
        }
    }

    private int parsePort() {
        // When Settings.parseInt gives its null fallback here, the port becomes -1. validateAndRun
        // rejects -1 because it is not above 0, while "8080" passes as 8080.
        Integer port = Settings.parseInt(portText.getText().trim(), 1, 65535, null);
        return port != null ? port : -1;
    }

    private void updateEnabled() {
        hostText.setEnabled(enabledCheck.getValue());
        portText.setEnabled(enabledCheck.getValue());
    }
}
