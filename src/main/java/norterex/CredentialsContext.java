package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// where a page checking a connection keeps what it learns and shows its messages
public final class CredentialsContext {

    private final SettingsStore credentialStore;
    private final Shell shell;

    public CredentialsContext(@NotNull SettingsStore credentialStore, @Nullable Shell shell) {
        this.credentialStore = credentialStore;
        this.shell = shell;
    }

    @NotNull
    public SettingsStore getCredentialStore() {
        return credentialStore;
    }

    @Nullable
    public Shell getShell() {
        return shell;
    }
}
